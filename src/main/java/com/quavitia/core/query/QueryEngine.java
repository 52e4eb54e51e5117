/*
 * Runs one query request as an AsyncTask. doInBackground reports progress, applies the service's
 * timeout, tries customRequest, and otherwise performs an HTTP GET or POST; onPostExecute then
 * hands the result back to the service. The service wires each engine with setQueryService,
 * setQuery and startQuery before it runs. Cancellation is a done flag on the QueryRequest, checked
 * before each network step and before the result is delivered. Cancelling does not interrupt a
 * request already in progress.
 */
package com.quavitia.core.query;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class QueryEngine extends AsyncTask<String, String, QueryResponse> {
    /**
     * Each engine has its own set; doInBackground writes the timeouts into it before any request.
     */
    protected HttpParams httpParams;
    protected KxQueryService service;
    protected QueryRequest query;

    public QueryEngine() {
		this.httpParams = new BasicHttpParams();
		this.service = null;
		this.query = null;
    }
    
    public void setQueryService(KxQueryService service) {
    	this.service = service;
    }
    
    public KxQueryService getQueryService() {
    	return this.service;
    }
    
    public void setQuery(QueryRequest query) {
    	this.query = query;
    }
    
    public QueryRequest getQuery() {
    	return this.query;
    }

    public boolean isQueryCancelled() {
    	// A missing query counts as cancelled, as does one already marked done.
    	return this.query == null || this.query.isDone();
    }
    
    public void startQuery() {
	    if (service != null) {
	    	if (query != null) {
	    		// AsyncTask.execute may run only once per instance, so every request needs a fresh
	    		// engine.
	    		this.execute();
	    	}
	    }
    }

    public void cancelQuery() {
	    if (this.query != null) {
	    		// Marking the request done makes isQueryRunning false and makes onPostExecute skip
	    		// delivery. Listeners then get onStarted with the action as notice.
	    		this.query.markDone();
	    }
	    if (service != null) {
	    	if (query != null) {
	    	    service.notifyListenersMessage(query.getAction());
	    	}
	    }
    }

    public boolean isQueryRunning(String queryAction) {
	    // Relies on short-circuit evaluation: isQueryCancelled is true for a null query, so
	    // getAction is never called on null.
	    return !isQueryCancelled()
	    	&& query.getAction().equals(queryAction);
    }

    /**
     * 根据查询的QueryRequest进行标准http GET查询
     * <p>
     * 
     * 
     * @param req 创建的查询请求内容
     * @return QueryResponse 查询返回结果对象
     * 
     * @see QueryEngine#postRequest(QueryRequest)
     */
    protected QueryResponse getRequest(QueryRequest req) throws IOException {
	HttpGet getMethod = new HttpGet(req.buildFullUrl());
	getMethod.addHeader("Accept-Encoding", "gzip");
	HttpResponse response;
	// Sends the request with gzip accepted; QueryResponse.parseResponse turns the HTTP response
	// into the result using the service and the request.
	com.welmedex.VHostHttpClient httpClient = new com.welmedex.VHostHttpClient(this.httpParams);
	response = httpClient.guardExecute(getMethod);
	QueryResponse res = new QueryResponse();
	res.parseResponse(service, req, response);
	return res;
    }

    /**
     * 根据查询的QueryRequest进行标准http POST查询
     * <p>
     * 
     * 
     * @param req 创建的查询请求内容
     * @return QueryResponse 查询返回结果对象
     * 
     * @see QueryEngine#getRequest(QueryRequest)
     */
    protected QueryResponse postRequest(QueryRequest req) throws IOException {
	HttpPost postMethod = new HttpPost(req.buildFullUrl());
	postMethod.addHeader("Accept-Encoding", "gzip");
	List nvps = req.getForm();
	if (nvps != null) {
		// A form body is attached only when the request has name-value pairs; otherwise the POST
		// has no entity.
		postMethod.setEntity(new UrlEncodedFormEntity(nvps));
	}
	HttpResponse response;
	response = ((HttpClient) new com.welmedex.VHostHttpClient(this.httpParams)).execute(postMethod);
	QueryResponse res = new QueryResponse();

	res.parseResponse(service, req, response);
	return res;
    }
    
    /**
     * 通过QueryDescriptor自定义查询，可通过获取URL，HTTP Method，参数等进行自定义查询；
     * <p>
     * 若自定义查询成功,则组织自定义String为QueryResponse的Body，并返回QueryResponse;
     * <br>否则返回null，引擎会进行标准HTTP查询并返回查询结果
     * 
     * 
     * @param req 查询和请求内容,例如查询的url,参数,查询方法等
     * @param httpParams 查询使用的连接参数
     * 
     * @see QueryEngine#getRequest(QueryRequest)
     * @see QueryEngine#postRequest(QueryRequest)
     * 
     * @return response 自定义返回结果对象，或null
     */
    protected QueryResponse customRequest(QueryDescriptor req,
	    HttpParams httpParams) {
	// This base version returns null, so the standard GET or POST runs; a subclass returns a
	// response to skip that step.
	return null;
    }

    @Override
    protected QueryResponse doInBackground(String... params) {
	    QueryResponse response = new QueryResponse();
	    int tmpStatus = -1;
		
		try {

		    if (service.isLoggingEnabled()) {
		    	Log.i("QueryEngine", "Query Start [" + (getQuery().getMethod() == 1 ? "GET" : "POST") + "; " + getQuery().getAction() + "] url: "
		    		+ getQuery().buildFullUrl());
		    }
		    
		    if (service != null) {
		    	if (this.query != null) {
		    	    service.notifyListenersWithData(query.getAction(), query.toJson());
		    	}
		    }
		    // The same millisecond value is used for the connect timeout and the read timeout.
		    HttpConnectionParams.setConnectionTimeout(this.httpParams,
		    	service.getTimeout());
		    HttpConnectionParams.setSoTimeout(httpParams,
		    	service.getTimeout());
		    // 若自定义查询返回null则进入标准http查询，否则使用自定义查询结果
		    if(!isQueryCancelled())
		    	response = customRequest(getQuery(), this.httpParams);
		    // Method 1 is GET and 2 is POST; any other value leaves the response null.
		    if (response == null && !isQueryCancelled()) {
		    	// Get
			    if (1 == getQuery().getMethod()) {
			    	response = getRequest(getQuery());
			    }
			    // Post
			    else if (2 == getQuery().getMethod()) {
			    	response = postRequest(getQuery());
			    }
		    }
		    if (service.isLoggingEnabled() && response != null) {
		    	Log.i("QueryEngine", "Query End [" + (getQuery().getMethod() == 1 ? "GET" : "POST") + "; " + getQuery().getAction() + "] result: "
		    		+ response.getBody());
		    }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			// An unknown host sets status 1; other exceptions keep -1, so the fallback response
			// keeps whatever status QueryResponse gives it.
			tmpStatus = 1;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A response is always returned, so onPostExecute never receives null; an empty one is
		// tied to the query through setParser.
		if (response == null) {
		    response = new QueryResponse();
		    response.setParser(getQuery());
		}

		if (tmpStatus != -1)
		    response.setStatus(tmpStatus);
		return response;
    }

    @Override
    protected void onPostExecute(QueryResponse result) {
	    super.onPostExecute(result);
	    if (service != null) {
	    	// Frees this engine's slot and, unless it was cancelled, drops same-action pending
	    	// requests before starting the next one.
	    	service.removeEngine(this);
	    	service.startNextQuery();
	    }
	    // Checked after removeEngine, so a cancelled query still frees its slot but its result is
	    // never delivered.
	    if (!isQueryCancelled()) {
	    	if (service != null && this.query != null) {
	    	    service.notifyListenersResult(this.query.getAction(), result);
	    	}
	    }
    }

}
