/*
 * Reads a login reply from a JSON object: msg, token, uname and three verification flags stored
 * under the keys "p", "c" and "o". A null object leaves the strings null and the flags false.
 */
package com.quavitia.model.plane.bean;

import org.json.JSONObject;

public class LoginResult 
{
	private String message;
	private String userName;
	private String token;
	private boolean phoneVerified = false;
	private boolean cardVerified = false;
	private boolean emailVerified = false;
	
	public LoginResult(JSONObject jsonObject)
	{
		if ( jsonObject != null )
			message = jsonObject.optString("msg");
		if ( jsonObject != null )
			token = jsonObject.optString("token");
		if ( jsonObject != null )
			phoneVerified = jsonObject.optBoolean("p");
		// optBoolean returns false when the key is missing or its value is neither a boolean nor a
		// boolean string.
		if ( jsonObject != null )
			cardVerified = jsonObject.optBoolean("c");
		if ( jsonObject != null )
			emailVerified = jsonObject.optBoolean("o");
		if ( jsonObject != null )
			userName = jsonObject.optString("uname");
	}
	
	public String getUserName() {
		return userName;
	}

	public boolean isPhoneVerified() {
		return phoneVerified;
	}

	public boolean isCardVerified() {
		return cardVerified;
	}

	public boolean isEmailVerified() {
		return emailVerified;
	}

	public String getToken()
	{
		return token;
	}
}
