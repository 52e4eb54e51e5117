/*
 * Carries a query description whose method code is fixed at 2 and whose engine stays null. The
 * full URL is the base URL plus a query string built separately by buildParamString. setParams
 * only replaces the stored map and does not rebuild that string, so getFullUrl changes only after
 * buildParamString is called.
 */
package com.quavitia.core.query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class SimpleQueryInfo implements QueryInfo {
	public SimpleQueryInfo() {
		this.action = "";
		this.engine = null;
		this.url = "";
		this.params = new HashMap();

		this.paramString = null;
	}

	public int getMethod() {
		return 2;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return this.action;
	}

	public String getEngine() {
		return this.engine;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFullUrl() {
		return this.url + ((this.paramString != null)
				&& (this.paramString.length() > 0) ? "?" + this.paramString : "");
	}

	public void setParams(HashMap<String, String> params) {
		// Clears first and then copies into the owned map, so a null or empty argument leaves it
		// empty and the caller's map is not kept.
		this.params.clear();
		if ((params != null) && (params.size() > 0))
			this.params.putAll(params);
	}

	public HashMap<String, String> getParams() {
		return this.params;
	}

	/**
	 * Joins pairs as &key=value, URL-encoding only the values, then strips the leading '&'. For
	 * example, {q: "a b"} gives "q=a+b", and pair order follows HashMap iteration. A null or empty
	 * map leaves paramString null, so getFullUrl returns the bare URL.
	 */
	public void buildParamString(HashMap<String, String> params) {
		this.paramString = null;
		if ((params != null) && (params.size() > 0)){
			StringBuffer buffer = new StringBuffer();
			Iterator iter = params.keySet().iterator();
			while (iter.hasNext()){
				String key = (String) iter.next();
				String val = params.get(key);
				try {
					buffer.append("&" + key + "=" + URLEncoder.encode(val, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			this.paramString = buffer.toString();
			this.paramString = (this.paramString != null)
					&& (this.paramString.length() > 0) ? this.paramString
					.substring(1) : null;
		}
	}

	private String action;
	private String engine;
	private String url;
	private HashMap<String, String> params;
	private String paramString;
}
