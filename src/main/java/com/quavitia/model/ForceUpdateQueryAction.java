/*
 * Requests the app configuration from the server. When the returned version object has force set
 * to "1", it starts ForceUpdateActivity with that object as JSON text and then sends the
 * application's kill-self broadcast. The request is queued only when requestForceUpdate is called,
 * and the result arrives in onQueryResult.
 */
package com.quavitia.model;

import android.content.Intent;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.model.plane.PlaneLoginModel;
import com.quavitia.model.plane.bean.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ForceUpdateQueryAction extends KxActModel {
	public ForceUpdateQueryAction(KxApplication app) {
		super(app);
	}

	private final String actionName = "ForceUpdateActModel.HttpForceUpdate_QueryAction";

	public void requestForceUpdate() {
		QueryInfoImpl info = new QueryInfoImpl();
		info.setAction(actionName);
		info.setUrl(buildUrlPrefix("appconfig"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appname", getAppName());
		params.put("deviceid", getDefaultChannel());
		UserInfo ui = PlaneLoginModel.loadSavedUser(app);
		if(ui != null) {
			params.put("token", ui.getToken());
		}
		info.setParams(params);
		addQuery(info);
	}

	@Override
	protected void onQueryResult(QueryResponse response) {
		// Every response reaching this model is checked here after the base class sees it, without
		// comparing the action name.
		super.onQueryResult(response);
		if("10000".equals(response.getApiCode())) {
			Object forceUpdate = response.getByPath("data:version");
			if(forceUpdate != null && forceUpdate instanceof JSONObject) {
				JSONObject obj = (JSONObject) forceUpdate;
				if("1".equals(obj.optString("force"))) {
					// force update
					Intent intent = new Intent(app, ForceUpdateActivity.class);
					intent.putExtra("ForceUpdateActivity.ContentJSONString", obj.toString());
					// Required because the activity is started from the application context rather
					// than from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					app.startActivity(intent);
					app.sendKillSelfBroadcast();
				}
			}
		}
	}
}
