/*
 * Stand-in for afinal's FinalHttp (the afinal library is served by no registry).
 * Sends GET and POST requests through the served Apache HttpClient: one DefaultHttpClient and
 * one HttpContext shared by all requests (each request runs in a child of it, so concurrent
 * requests keep their own connection), the client headers and the interceptors added to the
 * client applied to each request. Asynchronous requests run on a small worker pool and report to
 * their AjaxCallBack on the main thread; synchronous ones return the body text (null on failure).
 */
package net.tsz.afinal;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.apache.http.util.EntityUtils;

public class FinalHttp {
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });

    private final DefaultHttpClient httpClient;
    private final HttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());
    private final Map<String, String> clientHeaderMap = new ConcurrentHashMap<String, String>();
    private String charset = "utf-8";

    public FinalHttp() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
        PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
        cm.setDefaultMaxPerRoute(10);
        cm.setMaxTotal(10);
        httpClient = new DefaultHttpClient(cm, params);
        // This stub adds only the client headers to each request and sends each request once.
        // afinal's FinalHttp also asks for gzip, with an Accept-Encoding header and a response
        // interceptor that inflates gzip bodies. It also sets a retry handler that resends a
        // failed request a few times.
        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                for (Map.Entry<String, String> header : clientHeaderMap.entrySet()) {
                    if (!request.containsHeader(header.getKey())) {
                        request.addHeader(header.getKey(), header.getValue());
                    }
                }
            }
        });
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public HttpContext getHttpContext() {
        return httpContext;
    }

    public void configCharset(String charSet) {
        if (charSet != null && charSet.trim().length() != 0) charset = charSet;
    }

    public void configTimeout(int timeout) {
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
    }

    public void addHeader(String header, String value) {
        clientHeaderMap.put(header, value);
    }

    // ------------------------------------------------------------------ GET

    public <T> HttpHandler<T> get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        return sendRequest(httpClient, httpContext, new HttpGet(urlWithQuery(url, params)), null, callBack);
    }

    public Object getSync(String url, AjaxParams params) {
        return sendSyncRequest(httpClient, httpContext, new HttpGet(urlWithQuery(url, params)), null);
    }

    // ------------------------------------------------------------------ POST

    public <T> HttpHandler<T> post(String url, HttpEntity entity, String contentType, AjaxCallBack<T> callBack) {
        return sendRequest(httpClient, httpContext, withEntity(new HttpPost(url), entity), contentType, callBack);
    }

    public Object postSync(String url, AjaxParams params) {
        return sendSyncRequest(httpClient, httpContext,
                withEntity(new HttpPost(url), params == null ? null : params.getEntity()), null);
    }

    // ------------------------------------------------------------------ sending

    protected <T> HttpHandler<T> sendRequest(DefaultHttpClient client, HttpContext httpContext,
                                             HttpUriRequest uriRequest, String contentType, AjaxCallBack<T> callBack) {
        if (contentType != null) uriRequest.setHeader("Content-Type", contentType);
        return new HttpHandler<T>(client, new BasicHttpContext(httpContext), uriRequest, callBack, charset).executeOn(EXECUTOR);
    }

    protected Object sendSyncRequest(DefaultHttpClient client, HttpContext httpContext,
                                     HttpUriRequest uriRequest, String contentType) {
        if (contentType != null) uriRequest.setHeader("Content-Type", contentType);
        try {
            HttpResponse response = client.execute(uriRequest, new BasicHttpContext(httpContext));
            if (response.getStatusLine().getStatusCode() >= 300) {
                EntityUtils.consume(response.getEntity());
                return null;
            }
            return HttpHandler.readBody(response.getEntity(), charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HttpUriRequest withEntity(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
        if (entity != null) request.setEntity(entity);
        return request;
    }

    private static String urlWithQuery(String url, AjaxParams params) {
        if (params == null) return url;
        String query = params.getParamString();
        if (query.length() == 0) return url;
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
