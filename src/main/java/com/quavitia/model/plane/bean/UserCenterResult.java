/*
 * Reads a result message, token, user name and three has-flags from a JSON object once, at
 * construction, and exposes them read-only except for the name.
 */
package com.quavitia.model.plane.bean;

import org.json.JSONObject;

public class UserCenterResult {

	private String msg;

	private String token;

	private boolean hasPassenger = false;

	private boolean hasContacts = false;

	private boolean hasOrder = false;

	/** 用户名 **/
	private String uname;

	/**
	 * A null object leaves the strings null and the flags false; a present object with missing
	 * keys gives empty strings and false.
	 */
	public UserCenterResult(JSONObject mDataObject) {

		if (mDataObject != null) {
			msg = mDataObject.optString("msg");
		}

		if (mDataObject != null) {
			token = mDataObject.optString("token");
		}

		if (mDataObject != null) {
			hasPassenger = mDataObject.optBoolean("p");
		}

		if (mDataObject != null) {
			hasContacts = mDataObject.optBoolean("c");
		}

		if (mDataObject != null) {
			hasOrder = mDataObject.optBoolean("o");
		}

		if (mDataObject != null) {
			uname = mDataObject.optString("uname");
		}
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	/**
	 * Returns the passenger flag read from key p.
	 */
	public boolean isP() {
		return hasPassenger;
	}

	public boolean isC() {
		return hasContacts;
	}

	public boolean isO() {
		return hasOrder;
	}

	public String getMsg() {
		return msg;
	}

	public String getToken() {
		return token;
	}
	
}
