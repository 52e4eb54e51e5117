/*
 * Sends add and edit requests for a passenger to the passengeroperation endpoint and reports the
 * replies through a PassengerCallback. Each request puts the app name, channel, saved token and a
 * type of add or edit in the parameter string, with the passenger's JSON as the content body.
 * onQueryResult matches replies by action name. A 10000 reply broadcasts a passenger update to the
 * app, and any other code passes the message at data:msg to the listener. Both paths end with
 * notifyActivityAttached.
 */
package com.quavitia.model.plane;

import android.content.Intent;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.model.plane.bean.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class PlanePassengerModel extends KxActModel {

	/**
	 * Optional; with no listener set, results surface only through the broadcast and
	 * notifyActivityAttached.
	 */
	private PassengerCallback listener;
	public void setDownloadListener(PassengerCallback listener) {
		this.listener = listener;
	}

	public PlanePassengerModel(KxApplication app) {
		super(app);
	}
	@Override
	protected void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		if ("PlaneEditPassengerActModel.HttpPlaneAddPassenger_QueryAction".equals(response.getParser().getAction())) {

			String code = response.getApiCode();
			if ("10000".equals(code)) {
				Object dataObj = response.getByPath("data");
				// Success is reported only if data holds a JSON object; the broadcast below is
				// sent for every 10000 reply.
				if (dataObj != null && dataObj instanceof JSONObject && listener != null) {
					listener.onPassengerResult("", code);
				}
				// The intent has no extras; it only signals that passenger data changed.
				Intent intent=new Intent("PlaneInfosActModel.UpdatePassengerBroadcast");
				app.sendBroadcast(intent);
			} else {
				String errMsgStr = (String) response.getByPath("data:msg");
				if (listener != null) {
					listener.onPassengerResult(errMsgStr, code);
				}
			}

			notifyActivityAttached();
		}else if ("PlaneEditPassengerActModel.HttpPlaneEditPassenger_QueryAction".equals(response.getParser().getAction())) {

			String code = response.getApiCode();
			if ("10000".equals(code)) {
				Object dataObj = response.getByPath("data");
				// Edits use onPassengerEdited for both outcomes, with an empty message on success.
				if (dataObj != null && dataObj instanceof JSONObject && listener != null) {
					listener.onPassengerEdited("", code);
				}
				Intent intent=new Intent("PlaneInfosActModel.UpdatePassengerBroadcast");
				app.sendBroadcast(intent);
			} else {
				String errMsgStr = (String) response.getByPath("data:msg");
				if (listener != null) {
					listener.onPassengerEdited(errMsgStr, code);
				}
			}

			notifyActivityAttached();
		}


	}

	public void addPassenger(PlanePassenger planePassenger) {
		// Drops the call while an add is still queued, so repeated taps produce one request.
		if (!hasQuery("PlaneEditPassengerActModel.HttpPlaneAddPassenger_QueryAction")) {

			SimpleQueryInfo qi = new SimpleQueryInfo();
			qi.setAction("PlaneEditPassengerActModel.HttpPlaneAddPassenger_QueryAction");
			qi.setUrl(buildUrlPrefix("passengeroperation"));

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("appname", getAppName());
			paramsMap.put("deviceid", getDefaultChannel());
			// Without a saved user the token is omitted, and the request is still sent.
			UserInfo user = PlaneLoginModel.loadSavedUser(app);
			if (user != null) {
				paramsMap.put("token", user.getToken());
			}
			paramsMap.put("type","add");
			qi.buildParamString(paramsMap);

			HashMap<String, String> entityMap = new HashMap<String, String>();
			// Serialised once per call; the JSON is the request body, not part of the parameter
			// string.
			entityMap.put("content",planePassenger.toJson().toString());
			qi.setParams(entityMap);
			addQuery(qi);
		}
	}
	public void editPassenger(PlanePassenger planePassenger) {
		// Same shape as addPassenger; only the action name and type value differ, so an add and an
		// edit can be pending at once.
		if (!hasQuery("PlaneEditPassengerActModel.HttpPlaneEditPassenger_QueryAction")) {

			SimpleQueryInfo qi = new SimpleQueryInfo();
			qi.setAction("PlaneEditPassengerActModel.HttpPlaneEditPassenger_QueryAction");
			qi.setUrl(buildUrlPrefix("passengeroperation"));

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("appname", getAppName());
			paramsMap.put("deviceid", getDefaultChannel());
			UserInfo user = PlaneLoginModel.loadSavedUser(app);
			if (user != null) {
				paramsMap.put("token", user.getToken());
			}
			paramsMap.put("type","edit");
			qi.buildParamString(paramsMap);

			HashMap<String, String> entityMap = new HashMap<String, String>();
			entityMap.put("content",planePassenger.toJson().toString());
			qi.setParams(entityMap);
			addQuery(qi);
		}
	}
	/**
	 * The second parameter of onPassengerEdited receives the API code, just as in
	 * onPassengerResult.
	 */
	public interface PassengerCallback {
		void onPassengerResult(String errMsg,String code);
		void onPassengerEdited(String errMsg, String success);
	}
}
