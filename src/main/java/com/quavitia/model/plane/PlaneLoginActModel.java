/*
 * Logs in and registers a user against a user-center service, and keeps the returned user record
 * as JSON under the key "UserInfo" in the private preferences file of the same name.
 * httpPlaneLogin or httpPlaneRegister remembers the user name and starts a query. onQueryResult
 * then stores the "data" object, replaces the static userinfo shared by all instances, sends a
 * broadcast limited to this app's package, and reports to the listener. The constructor and the
 * static helpers read that same preferences entry, so what a response writes there is what later
 * instances and other models see.
 */
package com.quavitia.model.plane;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.model.plane.bean.PlaneUserInfo;
import com.quavitia.model.plane.bean.UserCenterResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaneLoginActModel extends KxActModel {
	/**
	 * Name from the latest login or register call, so the callbacks can report it when the
	 * response arrives. Login and register share it, so starting one while the other runs changes
	 * the name reported for both.
	 */
	private String tmpuname = "";
	private SharedPreferences sp;
	private SharedPreferences.Editor spe;
	private JSONObject resObj;//请求返回结果, 也用于本地保存的用户信息
	/**
	 * Static, so every instance, getUserinfo and clearPlaneUserInfo see one record; each new
	 * instance reloads it from preferences.
	 */
	private static UserCenterResult userinfo;//用户信息

	public static final String HttpPlaneLogin_QueryAction = "PlaneLoginActModel.HttpPlaneLogin_QueryAction";
	private static final String HttpPlaneRelevance_QueryAction = "PlaneLoginActModel.HttpPlaneRelevance_QueryAction";//关联手机请求
	public static final String HttpPlaneRegister_QueryAction = "PlaneLoginActModel.HttpPlaneRegister_QueryAction";
	public static final String LoginSuccessBroadcast = "PlaneLoginActModel.LoginSuccessBroadcast";
	public static final String RegisterSuccessBroadcast = "PlaneLoginActModel.RegisterSuccessBroadcast";

	public static final String UserInfo = "PlaneLoginActModel.UserInfo";
	private PlaneLoginActModelListener planeLoginActModelListener;
	public void setPlaneLoginActModelListener(PlaneLoginActModelListener planeLoginActModelListener){
		this.planeLoginActModelListener = planeLoginActModelListener;
	}
	public interface PlaneLoginActModelListener{
		void onPlaneLoginComplement(String username, String msg, String code);
		void onPlaneRegisterComplement(String username, String msg, String code);
	}
	
	/**
	 * Reads preferences on every call instead of using the cached userinfo. With nothing stored it
	 * parses an empty object, so it yields null only when the stored text is not valid JSON.
	 */
	public static final PlaneUserInfo getPlaneUserInfo(KxApplication app){
        PlaneUserInfo planeUserInfo = null;
        try {
            SharedPreferences sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            JSONObject josnObj = new JSONObject(sp.getString("UserInfo", new JSONObject().toString()));
            planeUserInfo = new PlaneUserInfo(josnObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return planeUserInfo;
    }
	public static final void clearPlaneUserInfo(KxApplication app){
		userinfo = null;
        SharedPreferences sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // commit writes synchronously, so a getPlaneUserInfo call right after this sees an empty
        // record.
        sp.edit().clear().commit();
    }
	
	/**
	 * Building a model overwrites the static userinfo with what is on disk, discarding anything
	 * set through setUserinfo. If parsing fails, the trace is printed and the previous value
	 * stays.
	 */
	public PlaneLoginActModel(KxApplication app) {
		super(app);
		this.sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		this.spe = sp.edit();
		try {
			this.resObj = new JSONObject(sp.getString("UserInfo", new JSONObject().toString()));
			
			userinfo = new UserCenterResult(resObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public UserCenterResult getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(UserCenterResult userinfo) {
		PlaneLoginActModel.userinfo = userinfo;
	}
	
	@Override
	protected void onQueryResult(QueryResponse queryResult) {
		super.onQueryResult(queryResult);
	    // Dispatches on the action string given when the query was built; responses for other
	    // actions get only the base class handling.
	    if(HttpPlaneLogin_QueryAction.equals(queryResult.getParser().getAction())){
			String code = queryResult.getApiCode();
			// With code "10000" the data object is cached, persisted and broadcast. If data is
			// missing or not an object, no callback fires at all. Any other code passes data:msg
			// to the listener instead.
			if("10000".equals(code)){
				Object object = queryResult.getByPath("data");
				if(object != null && object instanceof JSONObject){
					resObj = (JSONObject) object;

					userinfo = new UserCenterResult(resObj);
					// Saved with commit before the broadcast, so a receiver that calls
					// getPlaneUserInfo already finds the new record.
					spe.putString("UserInfo", resObj.toString()).commit();
					Intent bi = new Intent(LoginSuccessBroadcast);
					// setPackage keeps delivery inside this app; the extra carries the same JSON
					// text that was stored.
					bi.setPackage(app.getPackageName());
					bi.putExtra(UserInfo, resObj.toString());
					app.sendBroadcast(bi);

                    // The success callback gets an empty message together with the code.
                    if(planeLoginActModelListener != null) planeLoginActModelListener.onPlaneLoginComplement(tmpuname, "", code);
                }
			}else{
				String msg = (String) queryResult.getByPath("data:msg");
				if(planeLoginActModelListener != null) planeLoginActModelListener.onPlaneLoginComplement(tmpuname, msg, code);
			}
			notifyDataSetChanged();
		}else if(HttpPlaneRegister_QueryAction.equals(queryResult.getParser().getAction())){
			String code = queryResult.getApiCode();
			if("10000".equals(code)){
				Object object = queryResult.getByPath("data");
				if(object != null && object instanceof JSONObject){
					resObj = (JSONObject) object;
					
					userinfo = new UserCenterResult(resObj);
					spe.putString("UserInfo", resObj.toString()).commit();
					Intent bi = new Intent(RegisterSuccessBroadcast);
					bi.setPackage(app.getPackageName());
					bi.putExtra(UserInfo, resObj.toString());
					app.sendBroadcast(bi);
					
					if(planeLoginActModelListener != null) planeLoginActModelListener.onPlaneRegisterComplement(tmpuname, "", code);
				}
			}else{
				String msg = (String) queryResult.getByPath("data:msg");
				if(planeLoginActModelListener != null) planeLoginActModelListener.onPlaneRegisterComplement(tmpuname, msg, code);
			}
			notifyDataSetChanged();
		}else if(HttpPlaneRelevance_QueryAction.equals(queryResult.getParser().getAction())){
			String code = queryResult.getApiCode();
			if("10000".equals(code)){}
			// Relevance responses only trigger a refresh; nothing from them is stored.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 登陆
	 */
	public void httpPlaneLogin(String uname, String password) {
		// A second login while one is running is ignored, and tmpuname stays unchanged.
		if(!isQuerying(HttpPlaneLogin_QueryAction)){
			tmpuname = uname;
		    SimpleQueryInfo get = new SimpleQueryInfo();
		    get.setAction(HttpPlaneLogin_QueryAction);
		    get.setUrl(getFullUrl("usercenterlogin"));
		    HashMap<String,String> kvparams = new HashMap<String, String>();
		    kvparams.put("appname", getAPPNAME());
		    kvparams.put("deviceid", getDEVICEID());
		    // buildParamString takes appname and deviceid, while uname and pass travel in the JSON
		    // placed under the content parameter.
		    get.buildParamString(kvparams);
		    HashMap<String,String> params = new HashMap<String, String>();
		    JSONObject obj = new JSONObject();
			// On JSONException the trace is printed, and whatever fields were added so far are
			// still sent.
			try {
				obj.put("deviceid", getDEVICEID());
				obj.put("uname", uname);
				obj.put("pass", password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("content", obj.toString());
			get.setParams(params);
			startQuery(get);
		}
	}
	
	/**
	 * 关联手机
	 */
	public void httpPlaneRelevance() {
		// Sends every value as a plain parameter and adds the token from the cached userinfo only
		// when a record is loaded.
		if(!isQuerying(HttpPlaneRelevance_QueryAction)){
		    QueryInfoImpl get = new QueryInfoImpl();
		    get.setAction(HttpPlaneRelevance_QueryAction);
		    get.setUrl(getFullUrl("relevance"));
		    HashMap<String, String> params = new HashMap<String, String>();
		    params.put("appname", getAPPNAME());
		    params.put("deviceid", getDEVICEID());
		    if(userinfo!=null) params.put("token", userinfo.getToken());
		    get.setParams(params);
		    startQuery(get);
		}
	}
	
	/**
	 * 取消登陆
	 */
	public void cancelHttpPlaneLogin() {
		// Cancels only a running login; calling it when idle does nothing.
		if (isQuerying(HttpPlaneLogin_QueryAction)) {
			cancelQuery(HttpPlaneLogin_QueryAction);
		}
	}
	
	/**
	 * 注册
	 */
	public void httpPlaneRegister(String uname, String password) {
		// Same request shape as login, sent to the usercenterregister endpoint under its own
		// action.
		if(!isQuerying(HttpPlaneRegister_QueryAction)){
			tmpuname = uname;
		    SimpleQueryInfo get = new SimpleQueryInfo();
		    get.setAction(HttpPlaneRegister_QueryAction);
		    get.setUrl(getFullUrl("usercenterregister"));
		    HashMap<String,String> kvparams = new HashMap<String, String>();
		    kvparams.put("appname", getAPPNAME());
		    kvparams.put("deviceid", getDEVICEID());
		    
		    get.buildParamString(kvparams);
		    HashMap<String,String> params = new HashMap<String, String>();
		    JSONObject obj = new JSONObject();
			try {
				obj.put("deviceid", getDEVICEID());
				obj.put("uname", uname);
				obj.put("pass", password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("content", obj.toString());
			get.setParams(params);
			startQuery(get);
		}
	}
	
	/**
	 * 取消注册
	 */
	public void cancelHttpPlaneRegister(){
		// Cancels only a running registration.
		if(isQuerying(HttpPlaneRegister_QueryAction)){
			cancelQuery(HttpPlaneRegister_QueryAction);
		}
	}
	
}
