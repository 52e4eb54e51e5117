/*
 * Sends a password-change request for the saved user and reports the outcome through a
 * PasswordChangeCallback. requestChangePassword queues one query per action, and onQueryResult
 * picks out that action's response, hands the message and API code to the callback on a new
 * background thread, then notifies the attached activity.
 */
package com.quavitia.model.plane;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.model.plane.bean.UserInfo;

public class PlaneChangePasswordModel extends KxActModel {

	public interface PasswordChangeCallback {
		public void onResult(String msg, String errorCode);
	};
	private PasswordChangeCallback callback;
	
	/**
	 * Must be set before the response arrives; with no callback the result is dropped, though the
	 * activity is still notified.
	 */
	public void setDownloadListener(PasswordChangeCallback d) {
		this.callback = d;
	}
	
	public PlaneChangePasswordModel(KxApplication context) {
		super(context);
	}

	@Override
	protected void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		
		// The callback runs on this new thread, not the caller's, so listeners that touch the UI
		// must switch threads themselves.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String action = response.getParser().getAction();
				
				if ("PlaneChangePasswordActModel.HttpPlaneChangePassword_QueryAction".equals(action)) {
					String apiCode = response.getApiCode();
					// For API code "10000" the message is empty; any other code passes the text
					// found at data:msg.
					if ("10000".equals(apiCode)) {
						if (callback != null) callback.onResult("", apiCode);
					} else {
						String msg = (String)response.getByPath("data:msg");
						if (callback != null) callback.onResult(msg, apiCode);
					}
					
					notifyActivityAttached();
				}
			}
		}).start();
	}
	
	public void requestChangePassword(String oldPassword, String newPassword) {
		
		// Skips the call while a query with the same action is already registered, so repeated
		// calls do not send duplicates.
		if (!hasQuery("PlaneChangePasswordActModel.HttpPlaneChangePassword_QueryAction")) {
			SimpleQueryInfo q = new SimpleQueryInfo();
			q.setAction("PlaneChangePasswordActModel.HttpPlaneChangePassword_QueryAction");
			
			// Url 根据不同的接口进行设置
			q.setUrl(buildUrlPrefix("usercenterchangepass"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			q.buildParamString(params);
			
			// 进行参数的设定
			HashMap<String, String> postParams = new HashMap<String, String>();
			
			JSONObject json = new JSONObject();
			
			try {
				json.put("deviceid", getDefaultChannel());
				// The token is added only when a saved user exists; both passwords go in the same
				// JSON, sent as the single content post field.
				UserInfo user = PlaneLoginModel.loadSavedUser(app);
				if (user != null) {
					json.put("token", user.getToken());
				}
				json.put("oldpass", oldPassword);
				json.put("pass", newPassword);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			postParams.put("content", json.toString());
			
			
			q.setParams(postParams);
			addQuery(q);
		}
	}
}
