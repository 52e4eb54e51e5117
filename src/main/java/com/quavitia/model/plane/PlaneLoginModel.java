/*
 * Handles login and registration against the remote user center and keeps the logged-in user in a
 * private preferences file named "UserInfo". login and register put the app name and device
 * channel in the URL and a JSON "content" parameter holding device id, user name and password,
 * then queue the request with addQuery. onQueryResult later gets the response, matched by its
 * action string. On api code 10000 the returned "data" object replaces currentUser, is written to
 * preferences, is announced by a package-scoped broadcast and is passed to the listener; other
 * codes pass the server message instead. currentUser is static, so all instances share the latest
 * user, and each construction reloads it from preferences.
 */
package com.quavitia.model.plane;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.model.plane.bean.LoginResult;
import com.quavitia.model.plane.bean.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaneLoginModel extends KxActModel {

	/**
	 * Receives login and register outcomes; while null, results are still stored and broadcast but
	 * nobody is called back.
	 */
	private LoginListener listener;
	/**
	 * User name of the most recent login or register call, echoed to the listener as the alias;
	 * empty until one of them runs.
	 */
	private String account = "";
	/**
	 * Each callback serves both success and failure: on code 10000 msg is empty, otherwise it
	 * carries the server's "data:msg", so callers must inspect apiCode to tell the two apart.
	 */
	public static interface LoginListener{
		void onLoginSuccess(String alias,String msg, String apiCode);
		void onRegisterSuccess(String alias,String msg, String apiCode);
	}
	
	public void setDownloadListener(LoginListener listener) {
		this.listener = listener;
	}
	/**
	 * Reads the same key the model writes. With nothing saved it parses "{}", so a UserInfo is
	 * built from an empty object; null comes back only when parsing throws a JSONException.
	 */
	public static final UserInfo loadSavedUser(KxApplication app){
		UserInfo user = null;
		try {
			SharedPreferences prefs = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			JSONObject userJson = new JSONObject(prefs.getString("UserInfo", new JSONObject().toString()));
			user = new UserInfo(userJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	/**
	 * Drops the shared in-memory user as well as every key in the "UserInfo" preferences; commit
	 * writes synchronously before returning.
	 */
	public static final void clearSavedUser(KxApplication app) {
		currentUser = null;
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().clear().commit();
	}
	private SharedPreferences prefs;
	private Editor prefsEditor;
	
	/**
	 * Static, so a login on one instance is seen by getUser and requestRelevance on every other
	 * instance.
	 */
	private static LoginResult currentUser;
	private JSONObject userJson;
	/**
	 * Each construction overwrites the shared currentUser from preferences; a JSONException leaves
	 * the previous value in place.
	 */
	public PlaneLoginModel(KxApplication app) {
		super(app);
		prefs = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Kept for reuse in onQueryResult, where each successful response is committed through it.
		prefsEditor = prefs.edit();
		try {
			userJson = new JSONObject(prefs.getString("UserInfo", new JSONObject().toString()));
			currentUser = new LoginResult(userJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public LoginResult getUser() {
		return currentUser;
	}
	@Override
	protected void onQueryResult(QueryResponse result) {
		super.onQueryResult(result);
		// The action strings match those set in login, register and requestRelevance; the else-if
		// chain handles exactly one per response.
		if ("PlaneLoginActModel.HttpPlaneLogin_QueryAction".equals(result.getParser().getAction())) {
			String apiCode = result.getApiCode();
			// Only a JSONObject under "data" is treated as a user; any other shape on code 10000
			// stores nothing and fires no callback, though the activity is still notified.
			if ("10000".equals(apiCode)) {
				Object object = result.getByPath("data");
				if (object != null) {
					if (object instanceof JSONObject) {
						userJson = (JSONObject) object;
					currentUser = new LoginResult(userJson);
						// Committed before the broadcast, so receivers that call loadSavedUser
						// already read the new data.
						prefsEditor.putString("UserInfo", userJson.toString()).commit();
						// 通知登录成功 发广播通知
						Intent intent=new Intent("PlaneLoginActModel.LoginSuccessBroadcast");
						// Limiting the broadcast to this app's package keeps the user JSON in the
						// extra from reaching other apps.
						intent.setPackage(app.getPackageName());
						intent.putExtra("PlaneLoginActModel.UserInfo", userJson.toString());
						app.sendBroadcast(intent);
						if (listener != null) listener.onLoginSuccess(account,"",apiCode);
					}
				}
			} else {
				// Failure path: the server message goes to the same onLoginSuccess callback
				// together with the non-10000 code.
				String message = (String) result.getByPath("data:msg");
				if (listener != null) listener.onLoginSuccess(account,message,apiCode);
			}
			// Runs for both success and failure, so attached screens refresh either way.
			notifyActivityAttached();
		} else
		if ("PlaneLoginActModel.HttpPlaneRegister_QueryAction".equals(result.getParser().getAction())) {
			String apiCode = result.getApiCode();
			if ("10000".equals(apiCode)) {
				Object object = result.getByPath("data");
				if (object != null) {
					if (object instanceof JSONObject) {
						userJson = (JSONObject) object;
						currentUser = new LoginResult(userJson);
						prefsEditor.putString("UserInfo", userJson.toString()).commit();
						// Same storage steps as login, but announced under the register broadcast
						// action.
						Intent intent=new Intent("PlaneLoginActModel.RegisterSuccessBroadcast");
						intent.setPackage(app.getPackageName());
						intent.putExtra("PlaneLoginActModel.UserInfo", userJson.toString());
						app.sendBroadcast(intent);
						if (listener != null) listener.onRegisterSuccess(account,"",apiCode);
					}
				}
			} else {
				String message = (String) result.getByPath("data:msg");
				// Register failures also go through onRegisterSuccess, with the server message and
				// code.
				if (listener != null) listener.onRegisterSuccess(account,message,apiCode);
			}
			notifyActivityAttached();
		} else
		if ("PlaneLoginActModel.HttpPlaneRelevance_QueryAction".equals(result.getParser().getAction())) {
			String apiCode = result.getApiCode();
			// A relevance response is not stored; it only triggers the activity notification.
			if ("10000".equals(apiCode)) {
				
			}
			notifyActivityAttached();
		}
	}
	public void login(String userName, String password) {
		// Only one login may be pending; a repeated call while one is in flight is dropped and
		// account stays unchanged.
		if (hasQuery("PlaneLoginActModel.HttpPlaneLogin_QueryAction")) return;
		account = userName;
		SimpleQueryInfo model = new SimpleQueryInfo();
		model.setAction("PlaneLoginActModel.HttpPlaneLogin_QueryAction");
		String usercenterloginfriend = buildUrlPrefix("usercenterlogin");
		model.setUrl(usercenterloginfriend);
		HashMap<String, String> urlData = new HashMap<String, String>();
		urlData.put("appname", getAppName());
		urlData.put("deviceid", getDefaultChannel());
		// App name and channel travel in the URL query string, while the credentials go separately
		// as one JSON string under "content".
		model.buildParamString(urlData);
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject contentJson = new JSONObject();
		try {
			// The device id is sent again inside the body alongside the credentials.
			contentJson.put("deviceid", getDefaultChannel());
			contentJson.put("uname", userName);
			contentJson.put("pass", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("content", contentJson.toString());
		model.setParams(params);
		addQuery(model);
	}
	
	public void requestRelevance(){
		// The token is added only when a user is held in memory; otherwise the request goes out
		// with app name and channel alone.
		if (hasQuery("PlaneLoginActModel.HttpPlaneRelevance_QueryAction")) return;
		QueryInfoImpl model = new QueryInfoImpl();
		model.setAction("PlaneLoginActModel.HttpPlaneRelevance_QueryAction");
		String relevancefriend = buildUrlPrefix("relevance");
		model.setUrl(relevancefriend);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appname", getAppName());
		params.put("deviceid", getDefaultChannel());
		if (currentUser!=null) {
			params.put("token", currentUser.getToken());
		}
		model.setParams(params);
		addQuery(model);
	}
	
	public void register(String userName, String password) {
		// Mirrors login step for step except for the action and endpoint, so the two must be kept
		// in step when either changes.
		if (hasQuery("PlaneLoginActModel.HttpPlaneRegister_QueryAction")) return;
		account = userName;
		SimpleQueryInfo model = new SimpleQueryInfo();
		model.setAction("PlaneLoginActModel.HttpPlaneRegister_QueryAction");
		String usercenterregisterfriend = buildUrlPrefix("usercenterregister");
		model.setUrl(usercenterregisterfriend);
		HashMap<String, String> urlData = new HashMap<String, String>();
		urlData.put("appname", getAppName());
		urlData.put("deviceid", getDefaultChannel());
		model.buildParamString(urlData);
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject contentJson = new JSONObject();
		try {
			contentJson.put("deviceid", getDefaultChannel());
			contentJson.put("uname", userName);
			contentJson.put("pass", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("content", contentJson.toString());
		model.setParams(params);
		addQuery(model);
	}

}
