/*
 * Holds a user's name, id, token and three has-flags, filled by setters or from a JSON object
 * whose flags sit under the one-letter keys c, p and o.
 */
package com.quavitia.model.plane.bean;

import org.json.JSONObject;

/**
 * 用户信息 .
 * 
 */
public class PlaneUserInfo {

	private String uname = "";

	private String userid = "";
	
	private String token = "";
	
	private boolean hasContacts;

	private boolean hasPassenger;

	private boolean hasOrder;
	/**
	 * setJSONObject never reads this flag; it changes only through setAlipayUser and otherwise
	 * stays false.
	 */
	private boolean isAlipayUser;

	public PlaneUserInfo() {

	}

	public PlaneUserInfo(JSONObject obj) {
		setJSONObject(obj);
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String name) {
		this.uname = name;
	}

	public String getUserid() {
		return userid;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public boolean isHasContacts() {
		return hasContacts;
	}

	public boolean isHasPassenger() {
		return hasPassenger;
	}

	public boolean isHasOrder() {
		return hasOrder;
	}

	public boolean getAlipayUser() {
		return isAlipayUser;
	}

	public void setAlipayUser(boolean isAlipayUser) {
		this.isAlipayUser = isAlipayUser;
	}

	/**
	 * A null object leaves every field unchanged; a missing key yields an empty string or false,
	 * so a partial object still overwrites earlier values.
	 */
	public void setJSONObject(JSONObject obj) {
		if (obj != null) {
			uname = obj.optString("uname");
			userid = obj.optString("userid");
			token = obj.optString("token");
			hasContacts = obj.optBoolean("c");
			hasPassenger = obj.optBoolean("p");
			hasOrder = obj.optBoolean("o");
		}
	}
}
