/*
 * Asks the server whether startup should proceed and, if so, calls StartCallback.onProceed when a
 * callback is set. The request is queued each time an activity is attached, and onQueryResult
 * handles only replies tagged with the same action name.
 */
package com.quavitia.model;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.model.plane.PlaneLoginModel;
import com.quavitia.model.plane.bean.UserInfo;

import java.util.HashMap;
import java.util.Random;

public class AppStartQueryAction extends KxActModel {
	private StartCallback callback;

	public interface StartCallback {
		public void onProceed();
	}

	@Override
	public KxActModel attachActivity(KxActivity a) {
		KxActModel m = super.attachActivity(a);
		requestStart();
		return m;
	}

	public AppStartQueryAction(KxApplication app) {
		super(app);
	}

	@Override
	protected void onQueryResult(QueryResponse response) {
		String action = response.getParser().getAction();
		if ("WelcomeActModel.HttpAppStart_QueryAction".equals(action)) {
			if ("10000".equals(response.getApiCode())) {
				// Draws 1 to 100 and proceeds when the draw is at most data:probability. With 30,
				// draws 1 to 30 proceed, so 0 never does and 100 always does.
				int random = new Random().nextInt(100) + 1;
				if (random <= Integer.parseInt((String) response.getByPath("data:probability")) && callback != null) {
					callback.onProceed();
				}
			} else {
				// Any API code other than "10000" proceeds without a draw.
				if (callback != null) {
					callback.onProceed();
				}
			}
		}
	}

	protected void requestStart() {
		final String actionName = "WelcomeActModel.HttpAppStart_QueryAction";
		QueryInfoImpl info = new QueryInfoImpl();
		info.setAction(actionName);
		info.setUrl(buildUrlPrefix("start"));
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
}
