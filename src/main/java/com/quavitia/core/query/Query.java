/*
 * Holds one request to submit to the query service: an action id, a parsing engine class name, a
 * URL, a filled-in GET parameter string, optional POST form pairs and a method code. The
 * five-argument constructors make GET queries (method 1) and the six-argument ones make POST
 * queries (method 2); the shorter forms use the default engine class. getJSONObjectString and
 * setJSONObjectString turn a query into a JSON string and back. getFillUrl joins the URL and
 * parameters into the address to request.
 */
package com.quavitia.core.query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询
 * 至于什么是查询，简单来说就是我需要请求网络上的某个数据接口去获取我需要的数据，我们把网络上的数据接口统称为Action
 */
class Query implements IQuery {

	/**
	 * 查询的Action，默认为com.quavitia.core.query.Query.DefaultAction。每次查询都需要
	 * 设置唯一的Action，并在查询的回调中返回此Action值进行释放不同请求回调的判断。
	 */
	private String action = "com.quavitia.core.query.Query.DefaultAction";

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 默认返回 com.quavitia.core.query.Query.DefaultAction
	 */
	@Override
	public String getAction() {
		return this.action;
	}

	/**
	 * 查询的数据解析类
	 * 默认是com.quavitia.core.query.QueryEngine。
	 * 如有指定，一般开发者提供实现类，并将必要的如翻译地址字符串，回调参数等信息传递给解析类
	 */
	private String queryEngineClassName = "com.quavitia.core.query.QueryEngine";

	public void setQueryEngineClassName(String queryEngineClassName) {
		this.queryEngineClassName = queryEngineClassName;
	}

	/**
	 * 默认是com.quavitia.core.query.QueryEngine。
	 * 如有指定，一般开发者提供实现类，并将必要的如翻译地址字符串，回调参数等信息传递给解析类
	 */
	@Override
	public String getQueryEngineClassName() {
		return queryEngineClassName;
	}

	/**
	 * 请求的Get/Post URL
	 */
	private String url = "";

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 返回请求的Get/Post URL
	 */
	@Override
	public String getUrl() {
		return this.url;
	}

	/**
	 * 请求URL的参数。
	 * 格式：key=?&key2=?
	 * 说明：注意，存入时一定要同时存入参数params和翻译参数值的values。
	 */
	private String params = "";

	public void setParams(String params, String[] args) {
		// The placeholders are filled in here, so getParams returns the final encoded string
		// rather than the template.
		this.params = this.makeGetParams(params, args);
	}

	/**
	 * 返回请求URL的参数。
	 * 格式：key=?&key2=?
	 * 说明：注意，存入时一定要同时存入参数params和翻译参数值的values。
	 */
	@Override
	public String getParams() {
		return this.params;
	}

	/**
	 * 参数列表。
	 * 格式：key1，value1；key2，value2的格式。
	 */
	private List<NameValuePair> form = null;

	public void setForm(HashMap<String, String> formHashMap) {
		// A null or empty map leaves form null, not an empty list.
		if (formHashMap == null || formHashMap.size() <= 0) {
			this.form = null;
		} else {
			this.form = new ArrayList<NameValuePair>();
			Iterator<String> iterator = formHashMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = formHashMap.get(key);

				try {
					// Values are URL-encoded when stored; keys are kept as given.
					this.form.add(new BasicNameValuePair(key, URLEncoder.encode(value, "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 参数列表。
	 * 格式：key1，value1；key2，value2的格式。
	 */
	@Override
	public List<NameValuePair> getForm() {
		return this.form;
	}

	/**
	 * 获取解析后的完整Action请求URL。
	 * 即：URL+Params
	 */
	@Override
	public String getFillUrl() {
		String u = this.getUrl();
		String p = this.getParams();
		if (u != null && u.length() > 0 && (u.startsWith("http://") || u.startsWith("https://"))) {
			// With params "q=1", the result is the URL plus "?q=1". Empty params return the URL
			// unchanged.
			String urlRs = u + (p != null && p.length() > 0 ? "?" + p : "");
			return urlRs;
		}
		return "";
	}

	/**
	 * 取消本次订阅的查询。当调用cancel后，本次的查询不再执行。
	 */
	private boolean canceled = false;

	public void cancel() {
		// Only cancel sets this flag, and nothing here resets it, so a cancelled query stays
		// cancelled.
		this.canceled = true;
	}

	/**
	 * 获取是否订阅的服务被取消
	 * 
	 * @return true表示取消，false表示没有任何改动
	 */
	@Override
	public boolean isCancelled() {
		return this.canceled;
	}

	/**
	 * 含有构造参数的构造函数，用于构造新的查询实体。
	 * 
	 * @param action
	 *            查询Action，唯一的查询ID
	 * @param url
	 *            查询URL
	 * @param queryEngineClassName
	 *            查询的结果解析类，需要完整的报名和类名，如com.quavitia.core.query.QueryEngine
	 * @param params
	 *            查询参数(含?)，如 q=?&w=? 格式
	 * @param args
	 *            查询参数对应的值，和params对应，数量也需要一致。
	 * 
	 */
	public Query(String action, String queryEngineClassName, String url, String params, String[] args) {
		this.setAction(action);
		this.setQueryEngineClassName(queryEngineClassName);
		this.setUrl(url);
		this.setParams(params, args);
		// For the JSON constructor, the field initializer's 1 applies until setJSONObjectString
		// overwrites it.
		this.method = 1;
	}
	
	public Query(String action, String url, String params, String[] args) {
		this(action, "com.quavitia.core.query.QueryEngine", url, params, args);
	}

	public Query(String action, String queryEngineClassName, String url, String params, String[] args, HashMap<String, String> formHashMap) {
		this.setAction(action);
		this.setQueryEngineClassName(queryEngineClassName);
		this.setUrl(url);
		this.setParams(params, args);
		this.setForm(formHashMap);
		this.method = 2;
	}
	
	public Query(String action, String url, String params, String[] args, HashMap<String, String> formHashMap) {
		this(action, "com.quavitia.core.query.QueryEngine", url, params, args, formHashMap);
	}

	/**
	 * 含有单个JSON串的构造函数，用于构造新的查询实体。
	 * 
	 * @param json
	 *            json对象字符串
	 * 
	 */
	public Query(String json) {
		this.setJSONObjectString(json);
	}

	/**
	 * 转换为json字符串。
	 */
	@Override
	public String getJSONObjectString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("method", this.getMethod());
			obj.put("action", this.getAction());
			obj.put("engine", this.getQueryEngineClassName());
			obj.put("url", this.getUrl());
			obj.put("params", this.getParams());
			JSONArray array = new JSONArray();
			if (this.getForm() != null) {
				for (NameValuePair nvp : this.getForm()) {
					String key = nvp.getName();
					String val = nvp.getValue();

					JSONObject o = new JSONObject();
					// Each pair becomes its own one-key object, so the form serializes as an array
					// like [{"k":"v"},...] that keeps the pair order.
					o.put(key, val);
					array.put(o);
				}
			}
			// The form key is always written, as an empty array when there are no pairs.
			obj.put("form", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 设置json字符串。
	 * 注意：内部使用
	 * 
	 * @param json
	 */
	void setJSONObjectString(String json) {
		try {
			JSONObject obj = new JSONObject(json);

			// If the JSON has no method key, optInt gives 0, which is neither the GET nor the POST
			// code.
			this.method = obj.optInt("method");
			this.setAction(obj.optString("action"));
			this.setQueryEngineClassName(obj.optString("engine"));
			this.setUrl(obj.optString("url"));
			// Assigned directly rather than through setParams, because the stored string is
			// already filled and encoded. setParams with null args would turn it into an empty
			// string.
			this.params = obj.optString("params");

			// After parsing, form is an empty list rather than null when the JSON has no pairs.
			this.form = new ArrayList<NameValuePair>();
			JSONArray array = obj.optJSONArray("form");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.optJSONObject(i);
					Iterator<?> keys = o.keys();
					while (keys.hasNext()) {
						String key = String.valueOf(keys.next());
						String value = o.optString(key);

						// Values are taken as serialized and not encoded again, so a round trip
						// keeps the single encoding that setForm applied.
						this.form.add(new BasicNameValuePair(key, value));
					}
				}
			}

		} catch (JSONException e) {
			// Unparsable JSON fails in the JSONObject constructor before any field is set, so
			// every field keeps its default.
			e.printStackTrace();
		}
	}

	// 1 = GET, 2 = POST
	private int method = 1;

	@Override
	public int getMethod() {
		return this.method;
	}

	private String makeGetParams(String params, String[] values) {
		if (params != null && params.length() > 0 && values != null) {
			StringBuffer sb = new StringBuffer(params);
			String tmp_str = "";
			String tmp_str_rs = "";
			int index = 0, ai = 0;
			index = sb.indexOf("?");
			// Each "?" is replaced in turn by the next value, URL-encoded, with null taken as
			// empty: "q=?&w=?" with {"a b", null} gives "q=a+b&w=". Extra values are ignored and
			// extra "?" remain. A "?" inside a value is encoded as %3F, so it cannot be taken for
			// a later placeholder.
			while (index != -1 && ai >= 0 && ai < values.length) {
				if (values[ai] == null) {
					tmp_str = "";
				} else {
					tmp_str = values[ai];
				}
				try {
					tmp_str_rs = URLEncoder.encode(tmp_str, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					tmp_str_rs = "";
					e.printStackTrace();
				}
				sb.replace(index, index + 1, tmp_str_rs);
				ai++;
				index = sb.indexOf("?");
			}
			params = sb.toString();
		} else {
			// A null or empty template, or a null values array, gives an empty string.
			params = "";
		}
		return params;
	}

}
