/*
 * Sends add and edit requests for a contact to the contactsoperation endpoint and turns the
 * server's replies into callbacks. addContacts and editContacts each queue one query under its own
 * action name. The token and a type of add or edit go in the parameter string, and the contact's
 * JSON goes in the content body. onQueryResult matches each reply by that action name. On code
 * 10000 it notifies the listener and broadcasts an update; otherwise it passes the server message
 * on, and in both cases it then calls notifyActivityAttached.
 */
package com.quavitia.model.plane;

import android.content.Intent;
import android.util.Log;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.model.plane.bean.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class PlaneContactsModel2 extends KxActModel {

	/**
	 * May be null, so every callback use is guarded; with no listener, replies surface only
	 * through the broadcast and notifyActivityAttached.
	 */
	private ContactsCallback listener;
	public void setDownloadListener(ContactsCallback listener) {
		this.listener = listener;
	}

	public PlaneContactsModel2(KxApplication app) {
		super(app);
	}
	/**
	 * Base handling runs first; replies whose action matches neither contact action are left to it
	 * alone.
	 */
	@Override
	protected void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		if ("PlaneEditContactsActModel.HttpPlaneAddContacts_QueryAction".equals(response.getParser().getAction())) {

			String code = response.getApiCode();
			if ("10000".equals(code)) {
				Object dataObj = response.getByPath("data");
				// The listener hears of success only when data is a JSON object, but the broadcast
				// below goes out on every 10000 reply.
				if (dataObj != null && dataObj instanceof JSONObject && listener != null) {
					listener.onContactsResult("", code);
				}
				// The intent carries no extras; it only signals that contact data changed.
				Intent intent=new Intent("PlaneInfosActModel.UpdateContactsBroadcast");
				app.sendBroadcast(intent);
			} else {
				// For any code other than 10000, the text at data:msg is passed on together with
				// the code.
				String errMsgStr = (String) response.getByPath("data:msg");
				if (listener != null) {
					listener.onContactsResult(errMsgStr, code);
				}
			}

			notifyActivityAttached();
		}else if ("PlaneEditContactsActModel.HttpPlaneEditContacts_QueryAction".equals(response.getParser().getAction())) {

			String code = response.getApiCode();
			if ("10000".equals(code)) {
				Object dataObj = response.getByPath("data");
				if (dataObj != null && dataObj instanceof JSONObject && listener != null) {
					listener.onContactsEdited("", code);
				}
				Intent intent=new Intent("PlaneInfosActModel.UpdateContactsBroadcast");
				app.sendBroadcast(intent);
			} else {
				String errMsgStr = (String) response.getByPath("data:msg");
				if (listener != null) {
					listener.onContactsResult(errMsgStr, code);
				}
			}

			notifyActivityAttached();
		}


	}

	public void addContacts(Contact contact) {
		// A second add while one is still queued is dropped, so repeated taps send only one
		// request.
		if (!hasQuery("PlaneEditContactsActModel.HttpPlaneAddContacts_QueryAction")) {

			SimpleQueryInfo qi = new SimpleQueryInfo();
			qi.setAction("PlaneEditContactsActModel.HttpPlaneAddContacts_QueryAction");
			qi.setUrl(buildUrlPrefix("contactsoperation"));

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("appname", getAppName());
			paramsMap.put("deviceid", getDefaultChannel());
			UserInfo user = PlaneLoginModel.loadSavedUser(app);
			if (user != null) {
				paramsMap.put("token", user.getToken());
			}
			paramsMap.put("type", "add");
			// Common fields go into the URL parameter string; the contact itself travels
			// separately as the content entry set below.
			qi.buildParamString(paramsMap);

			HashMap<String, String> entityMap = new HashMap<String, String>();
			entityMap.put("content",contact.toJson().toString());
			qi.setParams(entityMap);
			addQuery(qi);

			// Logs the same JSON that was sent as the content body.
			Log.i("=================", contact.toJson().toString());
		}
	}
	public void editContacts(Contact contact) {
		// Same shape as addContacts; only the action name and the type value differ, so an add and
		// an edit can be pending at once.
		if (!hasQuery("PlaneEditContactsActModel.HttpPlaneEditContacts_QueryAction")) {

			SimpleQueryInfo qi = new SimpleQueryInfo();
			qi.setAction("PlaneEditContactsActModel.HttpPlaneEditContacts_QueryAction");
			qi.setUrl(buildUrlPrefix("contactsoperation"));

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
			entityMap.put("content",contact.toJson().toString());
			qi.setParams(entityMap);
			addQuery(qi);
		}
	}
	public interface ContactsCallback {
		void onContactsResult(String errMsg,String code);
		void onContactsEdited(String errMsg, String success);
	}
}
