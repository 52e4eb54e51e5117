/*
 * Holds the user's name, id and token plus three flags read from JSON. Strings start as "", and
 * readFromJson turns missing keys into "" and missing flags into false. The login flag is not read
 * from JSON and changes only through its setter.
 */
package com.quavitia.model.plane.bean;

import org.json.JSONObject;

public class UserInfo {

	private String userName = "";
	
	private String userId = "";
	
	private String token = "";
	
	private boolean loggedIn;
	
	private boolean hasC;
	
	private boolean hasP;
	
	private boolean hasO;
	
	public UserInfo(){
	}
	
	public UserInfo(JSONObject jsonObj){
		readFromJson(jsonObj);
	}
	
	public String getUserName(){
		return userName;
	}	
	
	public void setUserName(String value){
		userName = value;
	}	
	
	public String getToken(){
		return token;
	}
	
	public void setToken(String value){
		token = value;
	}	
	
	public boolean getLoggedIn(){
		return loggedIn;
	}	
	
	public void setLoggedIn(boolean value){
		loggedIn = value;
	}
	
	public void readFromJson(JSONObject jsonObj){
		if (jsonObj == null){
			return;
		} 
		userName = jsonObj.optString("uname");
		userId = jsonObj.optString("userid");
		token = jsonObj.optString("token");
		hasC = jsonObj.optBoolean("c");
		hasP = jsonObj.optBoolean("p");
		hasO = jsonObj.optBoolean("o");
	}
}
