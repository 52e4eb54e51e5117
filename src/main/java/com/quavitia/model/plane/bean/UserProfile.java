/*
 * Builds a user profile from a query response body. It reads access_token at the top level, the
 * real name, certificate number, mobile and address parts under "data", and uname and token under
 * "userinfo". A missing nested object leaves its fields null, while a missing key inside a present
 * object reads as "" through optString.
 */
package com.quavitia.model.plane.bean;

import org.json.JSONObject;

import com.quavitia.core.query.QueryResponse;

public class UserProfile 
{
	private String uname;
	private String token;
	private String accessToken;
	private String realName;
	private String certNo;
	private String mobile;
	private String province;
	private String city;
	private String area;
	private String address;

	public UserProfile(QueryResponse response)
	{
		Object body = response.getByPath("");
		if ( body instanceof JSONObject )
		{
			JSONObject root = (JSONObject) body;
			accessToken = root.optString("access_token");
			
			JSONObject data = root.optJSONObject("data");
			if ( data != null )
			{
				realName = data.optString("real_name");
				certNo = data.optString("cert_no");
				mobile = data.optString("mobile");
				province = data.optString("province");
				city = data.optString("city");
				area = data.optString("area");
				// The key is read exactly as spelled here, so a reply that spells it differently
				// leaves address empty.
				address = data.optString("adderss");
			}
			
			JSONObject userinfo = root.optJSONObject("userinfo");
			if ( userinfo != null )
			{
				uname = userinfo.optString("uname");
				// This token comes from "userinfo" and is separate from the top-level access_token
				// above.
				token = userinfo.optString("token");
				
			}
		}
	}

	public String getUname() {
		return uname;
	}

	public String getToken() {
		return token;
	}

	public String getRealName() {
		return realName;
	}

	public String getCertNo() {
		return certNo;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAccessToken()
	{
		return accessToken;
	}
}
