/*
 * Holds one queued query and round-trips it through JSON. A query is an action key, an engine
 * class name, a base URL, a parameter string built from a '?' template, optional URL-encoded form
 * pairs and a method code. The argument constructors fill the fields through the setters, with
 * method 1 when there is no form and 2 when there is one. The JSON constructor restores the fields
 * from toJson's output, and buildFullUrl joins the URL and parameter string for callers.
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

 class QueryRequest
  implements QueryDescriptor
{
  /**
   * These defaults survive when the JSON constructor gets unparseable input, because parseJson
   * then fails before overwriting anything.
   */
  private String action = "com.quavitia.core.query.Query.DefaultAction";
  private String engine = "com.quavitia.core.query.QueryEngine";

  private String url = "";
  private String params = "";
  /**
   * Null means there is no form; after parseJson it is always a list, possibly empty.
   */
  private List<NameValuePair> formParams = null;
  private boolean done = false;
  /**
   * Method code is 1 from the constructors without a form and 2 from those with one. After
   * parsing, it is whatever the JSON holds, or 0 if the key is absent.
   */
  private int method = 1;

  public void setAction(String action)
  {
    this.action = action;
  }

  public String getAction()
  {
    return this.action;
  }

  public QueryRequest(String json) {
    parseJson(json);
  }

  public QueryRequest(String action, String engine, String url, String params, String[] args)
  {
    this.method = 1;
    setAction(action);
    setEngine(engine);
    setUrl(url);
    setParamsFromTemplate(params, args);
  }

  public QueryRequest(String action, String engine, String url, String params, String[] args, HashMap<String, String> form) {
    this.method = 2;
    setAction(action);
    setEngine(engine);
    setUrl(url);
    setParamsFromTemplate(params, args);
    setFormFromMap(form);
  }

  public void setEngine(String engine) {
    this.engine = engine;
  }

  public String getEngine()
  {
    return this.engine;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return this.url;
  }

  /**
   * Stores the already-substituted string, so getParams and toJson never see the raw template.
   */
  public void setParamsFromTemplate(String template, String[] args) {
    this.params = substitutePlaceholders(template, args);
  }

  public String getParams() {
    return this.params;
  }

  /**
   * Values are URL-encoded before storing and keys are not. A null or empty map sets the form to
   * null. Pair order follows HashMap iteration.
   */
  public void setFormFromMap(HashMap<String, String> map) {
    if ((map != null) && (map.size() > 0)) {
      this.formParams = new ArrayList();
      Iterator iter = map.keySet().iterator();
      while (iter.hasNext()) {
        String key = (String)iter.next();
        String val = map.get(key);
        try {
          this.formParams.add(new BasicNameValuePair(key, URLEncoder.encode(val, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    } else {
      this.formParams = null;
    }
  }

  public List<NameValuePair> getForm() {
    return this.formParams;
  }

  public void markDone()
  {
    this.done = true;
  }

  public boolean isDone() {
    return this.done;
  }

  public int getMethod()
  {
    return this.method;
  }

  public String buildFullUrl() {
    String url = getUrl();
    String params = getParams();

    return (url != null) && (url.length() > 0) && (url.startsWith("http://") || url.startsWith("https://")) ? url + ((params != null) && (params.length() > 0) ? "?" + params : "") : "";
  }

  public QueryRequest(String action, String url, String params, String[] args)
  {
    this(action, "com.quavitia.core.query.QueryEngine", url, params, args);
  }

  public QueryRequest(String action, String url, String params, String[] args, HashMap<String, String> form)
  {
    this(action, "com.quavitia.core.query.QueryEngine", url, params, args, form);
  }

  /**
   * Writes each form pair as its own one-key object in the "form" array, or an empty array when
   * there is no form. On a JSONException the error is printed and whatever was built so far is
   * returned.
   */
  public String toJson()
  {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("method", getMethod());
      jsonObject.put("action", getAction());
      jsonObject.put("engine", getEngine());
      jsonObject.put("url", getUrl());
      jsonObject.put("params", getParams());
      JSONArray keyValueArray = new JSONArray();
      if (getForm() != null) {
        Iterator iter = getForm().iterator();

        while (iter.hasNext()) {
          NameValuePair nvp = (NameValuePair)iter.next();
          String key = nvp.getName();
          String val = nvp.getValue();
          JSONObject keyValue = new JSONObject();
          keyValue.put(key, val);
          keyValueArray.put(keyValue);
        }
      }
      jsonObject.put("form", keyValueArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }

  /**
   * The opt getters turn missing keys into 0 or "" instead of failing. params is assigned directly
   * because it was substituted before serializing and must not pass through the template again.
   */
  void parseJson(String json)
  {
    try {
      JSONObject jsonObject = new JSONObject(json);
      this.method = jsonObject.optInt("method");
      setAction(jsonObject.optString("action"));
      setEngine(jsonObject.optString("engine"));
      setUrl(jsonObject.optString("url"));
      this.params = jsonObject.optString("params");
      this.formParams = new ArrayList();

      JSONArray array = jsonObject.optJSONArray("form");
      if (array != null) {
        for (int i = 0; i < array.length(); ++i) {
          JSONObject kv = array.optJSONObject(i);
          Iterator keys = kv.keys();
          // An object with no keys yields an empty key and therefore an empty value.
          String key = keys.hasNext() ? (String)keys.next() : "";
          String val = kv.optString(key);
          // toJson writes the stored values, already URL-encoded; they are kept as they are.
          this.formParams.add(new BasicNameValuePair(key, val));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  // Replaces each '?' in the template, in order, with the next URL-encoded argument.
  private String substitutePlaceholders(String template, String[] args)
  {
    // Returns "" for a null or empty template, or for null args; an empty args array returns the
    // template unchanged.
    String substituted = "";
    if ((template != null) && (template.length() > 0) && (args != null))
    {
      StringBuffer buffer = new StringBuffer(template);
      int placeholderAt = buffer.indexOf("?");
      int argAt = 0;
      // The loop stops when placeholders or args run out, so surplus args are ignored and surplus
      // '?' stay literal. For example, template "q=?&p=?" with args {"a b"} gives "q=a+b&p=?".
      while ((placeholderAt != -1) && (argAt >= 0) && (argAt < args.length))
      {
        String result = "";
        String arg = args[argAt];
        // A null arg fills its slot with an empty string.
        if (arg == null) {
          arg = "";
        }
        try {
          result = URLEncoder.encode(arg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          result = "";
          e.printStackTrace();
        }
        buffer.replace(placeholderAt, placeholderAt + 1, result);
        // Searching again from the start is sound because URLEncoder turns '?' into %3F, so
        // inserted text never contains a placeholder.
        placeholderAt = buffer.indexOf("?");
        argAt++;
      }
      substituted = buffer.toString();
    }
    return substituted;
  }
}
