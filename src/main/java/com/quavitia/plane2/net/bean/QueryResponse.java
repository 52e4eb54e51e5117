/*
 * Holds a typed response payload plus an API code that may arrive under either of two field
 * spellings.
 */
package com.quavitia.plane2.net.bean;

import android.text.TextUtils;

public class QueryResponse<T> {
	private String apicode,apiCode;
	private T data;
	
	public void setApicode(String apicode) {
		this.apicode = apicode;
	}

	/**
	 * The camel-case field wins when non-empty, otherwise the lowercase one, else null.
	 */
	public String getApiCode() {
		if(!TextUtils.isEmpty(apiCode)){
			return apiCode;
		}else if (!TextUtils.isEmpty(apicode)){
			return apicode;
		}
		return null;
	}
	public void setApiCode(String apiCode) {
		this.apiCode = apiCode;
	}
	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}
}
