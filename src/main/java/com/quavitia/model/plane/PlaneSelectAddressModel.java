/*
 * Loads the signed-in user's flight contacts from the server into the contact list held by
 * MainApplication, so every screen reading that list sees the same data. httpPlaneContacts empties
 * the list and starts a request, and onQueryCompleled fills the list when the reply for that
 * action arrives.
 */
package com.quavitia.model.plane;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.plane.bean.PlaneContacts;
import com.quavitia.model.plane.bean.PlaneUserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机票 联系人查询 model
 */
public class PlaneSelectAddressModel extends KxActModel {

	/**
	 * 联系人查询
	 */
	public static final String HttpPlaneContacts_QueryAction = "PlaneCommitOrderActModel.HttpPlaneContacts_QueryAction";

	public PlaneSelectAddressModel(KxApplication app) {
		super(app);
	}

	/**
	 * 联系人查询
	 */
	public void httpPlaneContacts() {
		((MainApplication) app).getContacts().clear();
		notifyDataSetChanged();
		// The list is cleared even when a request is already running; in that case no second
		// request starts, and the running one refills the list when it completes.
		if (!isQuerying(HttpPlaneContacts_QueryAction)) {
			GetMethod get = new GetMethod();
			get.setAction(HttpPlaneContacts_QueryAction);
			get.setUrl(getFullUrl("getcontactslist"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid", getDEVICEID());
			PlaneUserInfo userInfo = PlaneLoginActModel.getPlaneUserInfo(app);
			// Without a stored login the token is left out, and the request is still sent.
			if (userInfo != null) {
				params.put("token", userInfo.getToken());
			}
			get.setParams(params);
			startQuery(get);
		}
	}

	@Override
	protected void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		if (HttpPlaneContacts_QueryAction.equals(queryResult.getQuery()
				.getAction())) {
			String code = queryResult.getApiCode();
			if ("10000".equals(code)) {
				ArrayList<PlaneContacts> tmp = new ArrayList<PlaneContacts>();
				Object object = queryResult.getObjectWithJsonKey("data");
				// A missing or non-array data field leaves tmp empty, so the list stays as empty
				// as httpPlaneContacts left it.
				if (object != null && object instanceof JSONArray) {
					JSONArray arr = (JSONArray) object;
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						tmp.add(new PlaneContacts(obj));
					}
				}
				((MainApplication) app).getContacts().addAll(tmp);
			} else if ("10001".equals(code)) {
				((MainApplication) app).getContacts().clear();
			}
			// Listeners are notified for every reply to this action, including codes other than
			// 10000 and 10001, which leave the list untouched.
			notifyDataSetChanged();
		}
	}

}
