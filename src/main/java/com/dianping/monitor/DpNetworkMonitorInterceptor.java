/*
 * Times and sizes each HTTP exchange made through an Apache HttpClient that runs this object as
 * both request and response interceptor, then reports it through DefaultMonitorService.pv3. The
 * request pass builds a MonitorInfoBean holding the start time, a command path and the request
 * length, and parks it in a weak map keyed by the HttpContext. The response pass removes the bean
 * by the same context, fills in status code, response length and elapsed time, and reports it. The
 * request pass must therefore run first on a given context, or the response pass finds no bean and
 * reports nothing.
 */
package com.dianping.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavitia.core.util.Ln;
import com.quavitia.framework.app.AppRuntime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.RequestLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HttpContext;

/**
 * 接口数据流量统计
 */
public class DpNetworkMonitorInterceptor implements HttpRequestInterceptor,
        HttpResponseInterceptor {

    private final JsonParser parser = new JsonParser();

    private static final int BUFFER_SIZE = 4096;

    /**
     * For a 200 response the reported code becomes DEFAULT_ERROR unless the JSON body has an
     * apiCode, in which case it is DEFAULT_OFFSET plus that code, e.g. apiCode 3 gives 10003.
     */
    private static final int DEFAULT_OFFSET = 10000;
    private static final int DEFAULT_ERROR = 9999;

    private DefaultMonitorService monitorService;

    /**
     * Weak keys let a context whose response never arrives be dropped without keeping its bean
     * alive.
     */
    private Map<HttpContext, MonitorInfoBean> httpClientMap;

    /**
     * 忽略的请求路径后缀列表
     */
    private String[] ignoreList = new String[] {

    };

    public DpNetworkMonitorInterceptor(Context context) {
        monitorService = new DefaultMonitorService(context);
        httpClientMap = new WeakHashMap<HttpContext, MonitorInfoBean>();
    }

    @Override
    public void process(HttpRequest request, HttpContext context)
            throws HttpException, IOException {
        MonitorInfoBean bean = new MonitorInfoBean();
        bean.requestStartTime = System.currentTimeMillis();
        URI uri = null;
        if (request instanceof HttpUriRequest) {
            uri = ((HttpUriRequest) request).getURI();
        } else {
            // 从请求行解析URI
            RequestLine requestLine = request.getRequestLine();
            try {
                uri = new URI(requestLine.getUri());
            } catch (URISyntaxException e) {
            }
        }
        if (uri != null) {
            String path = uri.getPath();
            String catPath = getCatShowPath(path);
            bean.command = catPath;
        }
        
        Header requestLength = request.getFirstHeader("Content-Length");
        // A request without a Content-Length header, such as a plain GET, is recorded as 0 bytes.
        bean.requestbyte = requestLength==null ? 0 : Integer.parseInt(requestLength.getValue());
        addContext(context, bean);
    }

    private String getCatShowPath(String path) {
        if (path == null) {
            return null;
        }
        // Example: "/shop/list.bin" has its second slash at index 5, so api is "shop" and the
        // command becomes "/shop/" plus that api's interface version; a path with no second slash,
        // or one starting with "//", is kept as is.
        int offset = path.indexOf("/", 1);
        if(offset > 1){
            String api = path.substring(1, offset);
            path = "/" + api + "/" + AppRuntime.getINTERFACEVERSION(api);
        }
        return path;
    }

    @Override
    public void process(HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        MonitorInfoBean bean = removeContext(context);
        if(bean != null){
            bean.timestamp = java.lang.System.currentTimeMillis();
            bean.network = 0;
            bean.tunnel = 0;
            bean.code = response.getStatusLine().getStatusCode();
            // Only 200 responses have their body read; any other status is reported unchanged.
            if (bean.code == 200) {
                bean.code = DEFAULT_ERROR;
                // 增加响应包长统计
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    HttpEntity copy = entity;
                    // The body is read here, so a one-shot entity is first buffered into memory
                    // and put back on the response, letting the caller still read it afterwards.
                    if (!entity.isRepeatable()) {
                        //创建可重复读取的entity
                        copy = new BufferedHttpEntity(entity);
                        response.setEntity(copy);
                    }
                    // Counts the buffered bytes; a repeatable entity of unknown length reports -1.
                    bean.responsebyte = (int)copy.getContentLength();
                    InputStream is = null;
                    try {
                        is = copy.getContent();
                        // getAsJsonObject throws for arrays or primitives, and getAsInt throws for
                        // a non-numeric apiCode; the catch below keeps DEFAULT_ERROR in those
                        // cases.
                        JsonObject jo = parser.parse(new BufferedReader(new InputStreamReader(is, "UTF-8"))).getAsJsonObject();
                        if (jo.has("apiCode")){
                            int api = jo.get("apiCode").getAsInt();
                            bean.code = DEFAULT_OFFSET + api;
                        }
                    } catch (RuntimeException e) {
                        // 非JSON对象响应体，保持DEFAULT_ERROR
                    } finally {
                        if (is != null) {
                            try {
                                // A repeatable entity hands out a fresh stream on each getContent
                                // call, so closing this one does not stop the caller from reading
                                // the body.
                                is.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
            bean.responsetime = (int)(System.currentTimeMillis()-bean.requestStartTime);
            bean.ip = "";
            Ln.d("cat---=="+bean.toString());
            monitorService.pv3(bean.timestamp, bean.command, bean.network, bean.tunnel, bean.code, bean.requestbyte, bean.responsebyte, bean.responsetime, bean.ip );
        }
    }

    private void addContext(HttpContext httpContext, MonitorInfoBean bean) {
        // WeakHashMap is not thread-safe, so every map access holds this instance's lock.
        synchronized (this) {
            if (httpClientMap == null) {
                httpClientMap = new WeakHashMap<HttpContext, MonitorInfoBean>();
            }
            httpClientMap.put(httpContext, bean);
        }
    }

    private MonitorInfoBean removeContext(HttpContext httpContext) {
        synchronized (this) {
            if (httpClientMap == null) {
                return null;
            }
            // Removing rather than reading means each bean is reported at most once per context.
            return httpClientMap.remove(httpContext);
        }
    }

    private boolean isIgnore(String path) {
        if (!TextUtils.isEmpty(path)) {
            for (int i = 0; i < ignoreList.length; i++) {
                if (path.endsWith(ignoreList[i])) {
                    return true;
                }
            }
        }
        return false;
    }
}
