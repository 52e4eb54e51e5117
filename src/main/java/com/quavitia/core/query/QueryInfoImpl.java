/*
 * Describes a GET query for QueryClient.startQuery: an action, a full URL and string params.
 * getMethod always returns 1, and getEngine returns null because nothing sets the engine name, so
 * the service's request without an engine name is used.
 */
package com.quavitia.core.query;

import java.util.HashMap;

public class QueryInfoImpl implements QueryInfo {

	//查询使用的引擎类名
	private String engineClassName = null;
	//查询请求的Action
	private String action = "";
	
	//完整查询的URL
	private String url = "";
	//其他参数，自定义的参数
	//Map使用HashMap，key和value都是String
	private HashMap<String, String> params = new HashMap<String, String>();
	    
	@Override
	public int getMethod() {
		// GET
		return 1;
	}
	public void setAction(String queryAction){
		this.action = queryAction;
	}
	@Override
	public String getAction() {
		return this.action;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	@Override
	public String getEngine() {
		return engineClassName;
	}

	@Override
	public String getFullUrl() {
		return url;
	}

	/**
	 * Copies the entries into its own map instead of keeping the caller's; null or empty input
	 * just clears it.
	 */
	public void setParams(HashMap<String, String> params) {
		this.params.clear();
		if (params != null && params.size() > 0)
			this.params.putAll(params);
	}
	@Override
	public HashMap<String, String> getParams() {
		// Returns the live map, so changes by the caller are visible to later reads.
		return this.params;
	}
}
