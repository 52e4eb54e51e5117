/*
 * Runs HTTP requests through one shared FinalHttp client and reports each outcome as EventBus
 * events instead of direct callbacks. The GET, sticky GET, form POST and entity POST entry points
 * all funnel into dispatch. dispatch builds the final URL and posts a RequestStatusBean when the
 * request starts and again when it ends. On success it also posts the parsed BaseResponseBean,
 * sticky or not. Failures become EventInfo posts: -3 for no network, -1 for empty or unparseable
 * bodies, -2 for transport failures. requestSync is the blocking variant and returns failures as a
 * bean with apicode -1 instead of posting events.
 */
package com.quavitia.framework.utils.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.quavitia.FingerprintManagerProvider;
import com.quavitia.core.util.Logs;
import com.quavitia.framework.app.AppConfig;
import com.quavitia.framework.app.Constants;
import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.framework.eventbus.EventInfo;
import com.quavitia.framework.model.RequestStatusBean;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.NetworkUtils;
import com.quavitia.plane2.utils.ApiType;
import com.quavitia.plane2.utils.UrlBuilder;
import com.dianping.monitor.MonitorInterceptor;
import com.meituan.android.common.candy.CandyHttpRequestInterceptor;
import com.welmedex.FilteredFinalHttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 网络请求执行器，分装统一错误监测和提示，避免在每个请求时直接调用FinalHttp的API
 */
public class HttpExecutor {

    /**
     * Single client used by every request this executor sends; the constructor configures it once
     * with the timeout and interceptors.
     */
    private FinalHttp httpClient;

    /**
     * Shared executor, created lazily by getInstance.
     */
    private static HttpExecutor instance;

    private HttpExecutor(Context context) {
        httpClient = new FilteredFinalHttp();
        httpClient.configTimeout(35 * 1000);
        // One MonitorInterceptor instance is registered as both request and response interceptor,
        // so it sees each exchange at both ends; the casts below require getHttpClient() to return
        // a DefaultHttpClient, otherwise they throw ClassCastException.
        MonitorInterceptor monitorInterceptor = new MonitorInterceptor(context);
        ((DefaultHttpClient) httpClient.getHttpClient()).addRequestInterceptor(monitorInterceptor);
        ((DefaultHttpClient) httpClient.getHttpClient()).addResponseInterceptor(monitorInterceptor);
        ((DefaultHttpClient) httpClient.getHttpClient()).addRequestInterceptor(new CandyHttpRequestInterceptor(context));
    }

    /**
     * Builds the executor on the first call with the context from AppContextUtils, so the
     * interceptors receive that context; later calls return the same instance.
     */
    public static HttpExecutor getInstance() {
        if (instance == null)
            instance = new HttpExecutor(AppContextUtils.getAppContext());
        return instance;
    }

    /**
     * post请求
     */
    public <T> HttpHandler<T> post(String url, HttpEntity requestString, String contentType, HttpCallback<T> callback) {
        // Asks for gzip-compressed responses, then sends the entity with the given content type;
        // results reach the callback through the returned HttpHandler.
        httpClient.addHeader("Accept-Encoding", "gzip");
        return httpClient.post(url, requestString, contentType, callback);
    }

    /**
     * Blocking POST; returns whatever FinalHttp.postSync yields, which requestSync then casts to
     * String.
     */
    public Object postSync(String url, RequestParams params) {
        return httpClient.postSync(url, params);
    }

    /**
     * get请求
     */
    public <T> HttpHandler<T> get(String url, RequestParams params, HttpCallback<T> callback) {
        return httpClient.get(url, params, callback);
    }

    /**
     * Blocking GET counterpart that requestSync uses.
     */
    public Object getSync(String url, RequestParams params) {
        return httpClient.getSync(url, params);
    }

    /**
     * GET请求纳入黏性事件方式
     *
     * @param responseClass 返回bean类
     * @param caller        调用本方法的类
     */
    public HttpHandler<String> getSticky(Context context, String url, Map<String, String> params, Class responseClass, RequestConfig config, Object caller) {
        // Passes no entity, isPost false and sticky true, so a successful bean and a failure
        // status are sent with postSticky and still reach subscribers that register later.
        return dispatch(context, url, params, null, responseClass, config, false, caller, true);
    }

    /**
     * Non-sticky path with no entity; with post true the body is null and params go only into the
     * URL (see dispatch).
     */
    public HttpHandler<String> executeRequest(Context context, String url, Map<String, String> params, Class<? extends BaseResponseBean> responseClass, RequestConfig config, boolean post, Object caller) {
        return executeWithEntity(context, url, params, null, responseClass, config, post, caller);
    }

    public HttpHandler<String> getRequest(Context context, String url, Map<String, String> params, Class responseClass, RequestConfig config, Object caller) {
        return executeRequest(context, url, params, responseClass, config, false, caller);
    }

    /**
     * POST whose body is the given entity; dispatch appends params to the URL instead of putting
     * them in the body.
     */
    public HttpHandler<String> postEntity(Context context, String url, Map<String, String> params, HttpEntity requestString, Class responseClass, RequestConfig config, Object caller) {
        return executeWithEntity(context, url, params, requestString, responseClass, config, true, caller);
    }

    public HttpHandler<String> executeWithEntity(Context context, String url, Map<String, String> params, HttpEntity requestString, Class<? extends BaseResponseBean> responseClass, RequestConfig config, boolean post, Object caller) {
        return dispatch(context, url, params, requestString, responseClass, config, post, caller, false);
    }

    /**
     * 分发进行实际的请求
     *
     * @param config        刷新模式
     * @param isPost        是get还是post
     */
    public HttpHandler<String> dispatch(Context context, String url, Map<String, String> params, HttpEntity requestString, final Class<? extends BaseResponseBean> responseClass, RequestConfig config, boolean isPost, Object caller, final boolean sticky) {
        // The API type comes from params and only shapes the GET URL; the POST branch embeds
        // params in the URL instead.
        ApiType apiType = UrlBuilder.parseApiType(params);
        final String url_final;
        if (isPost) {
            url_final = UrlBuilder.buildUrlWithParams(url, params);
        } else {
            url_final = UrlBuilder.buildUrl(url, apiType);
        }

        // 为空则默认配置
        final RequestConfig requestConfig;
        // A null config falls back to the defaults: showTip true and refreshMode REFRESH_MODE_NONE
        // (-1).
        if (config == null) {
            requestConfig = new RequestConfig();
        } else {
            requestConfig = config;
        }

        // 本次请求统一对象
        // 创建成功后把状态改为成功状态
        final RequestStatusBean requestStatusBean = new RequestStatusBean();
        // This one instance is reposted through the request: statusCode 0 at the start, then 1 on
        // success, or 2 after an empty response, a parse failure, a transport failure or no
        // network. errorMessage carries the final URL, not an error. caller must be non-null,
        // since caller.getClass() is read here and for every event.
        requestStatusBean.responseClass = caller.getClass();
        requestStatusBean.statusCode = 0;
        requestStatusBean.errorMessage = url_final;
        requestStatusBean.refreshMode = requestConfig.refreshMode;
        // 发起请求状态
        EventBus.getDefault().post(requestStatusBean);

        // Stays null when there is no network, so callers of the async entry points must accept a
        // null handler.
        HttpHandler<String> handler = null;
        // 如果网络无连接
        if (!NetworkUtils.isConnected(context)) {
            // Nothing is sent: an EventInfo with code -3 is posted, then the same status bean
            // again with statusCode 2; showTip is copied into the event's sticky field.
            EventInfo eventInfo = new EventInfo();
            eventInfo.eventCode = -3;
            eventInfo.eventMessage = "no network!";
            eventInfo.eventClass = caller.getClass();
            eventInfo.sticky = requestConfig.showTip;
            EventBus.getDefault().post(eventInfo);

            requestStatusBean.statusCode = 2;
            EventBus.getDefault().post(requestStatusBean);
            return handler;
        }

        // 参数列表，默认添加了公共参数
        final RequestParams paramList = buildParams(params, url_final);
        if (isPost) {
            Log.i("HttpExecutorQuery", "START: POST " + url_final);

            // Copied into final locals so the anonymous callback can attach them to the parsed
            // bean.
            final Map<String, String> action_params = params;
            final String action = url_final;

            final RequestConfig callbackConfig = requestConfig;
            // The form content type is fixed here, whatever requestString contains.
            handler = post(url_final, requestString, "application/x-www-form-urlencoded;charset=utf-8;", new HttpCallback<String>() {
                public void onSuccess(String str) {
                    handlePostResult(str);
                }

                public void handlePostResult(String str) {
                    Log.i("HttpExecutorQuery", "postEND:onSuccess : action: " + action + " " + str);
                    // Preset to 2 so each early return below reports the request as ended; only a
                    // successful parse changes it to 1 before posting.
                    requestStatusBean.statusCode = 2;
                    // 服务器无数据返回
                    if (str == null) {
                        // Only null counts as empty here; an empty string goes on to Gson, which
                        // returns null for it, so it is reported as a json parse error instead.
                        EventBus.getDefault().post(requestStatusBean);
                        EventInfo eventInfo = new EventInfo();
                        eventInfo.eventCode = -1;
                        eventInfo.eventMessage = "response json is null";
                        eventInfo.eventClass = caller.getClass();
                        eventInfo.sticky = callbackConfig.showTip;
                        EventBus.getDefault().post(eventInfo);
                        return;
                    }

                    Gson gson = new Gson();
                    BaseResponseBean base = null;
                    // Parse exceptions are only printed and leave base null, which the next check
                    // turns into an error event.
                    try {
                        base = gson.fromJson(str, responseClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 解析异常
                    if (base == null || base.getApiCode() == 0) {
                        // A bean whose getApiCode() is 0 is treated the same as a failed parse.
                        EventBus.getDefault().post(requestStatusBean);
                        EventInfo eventInfo = new EventInfo();
                        eventInfo.eventCode = -1;
                        eventInfo.eventMessage = "json parse error";
                        eventInfo.eventClass = caller.getClass();
                        EventBus.getDefault().post(eventInfo);
                        return;
                    }

                    // 请求成功的状态
                    base.resultStr = str;
                    // The status is posted before the bean, so subscribers see statusCode 1 before
                    // the data arrives.
                    requestStatusBean.statusCode = 1;
                    EventBus.getDefault().post(requestStatusBean);

                    // The bean carries the request context (original params, final URL, caller
                    // class, showTip, refreshMode), so subscribers can tell which request, and
                    // which list refresh mode, it answers.
                    base.setRequestParams(action_params);
                    base.setUrl(action);
                    base.setCurrentClass(caller.getClass());
                    base.showTip = callbackConfig.showTip;
                    base.refreshMode = callbackConfig.refreshMode;
                    // 是否是黏性事件
                    if (sticky)
                        EventBus.getDefault().postSticky(base);
                    else
                        EventBus.getDefault().post(base);

                }

                // Transport failure: an EventInfo with code -2 carries the library message, with
                // errorNo in eventFlags, followed by the status bean with 2, sent sticky when the
                // request was sticky.
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Log.i("HttpExecutorQuery", "postEND:onFailure action: " + action + " " + strMsg);

                    // 失败的状态
                    EventInfo eventInfo = new EventInfo();
                    eventInfo.eventCode = -2;
                    eventInfo.eventMessage = strMsg;
                    eventInfo.eventFlags = errorNo;
                    eventInfo.eventClass = caller.getClass();
                    eventInfo.sticky = callbackConfig.showTip;
                    EventBus.getDefault().post(eventInfo);
                    // 结束
                    requestStatusBean.statusCode = 2;
                    if (sticky)
                        EventBus.getDefault().postSticky(requestStatusBean);
                    else
                        EventBus.getDefault().post(requestStatusBean);

                }
            });
        } else {
            // Logs the full query string built from paramList.
            Log.i("HttpExecutorQuery", "START: GET " + url_final + "?" + paramList.getParamString());
            final String action = url_final;

            final RequestConfig callbackConfig = requestConfig;
            handler = get(url_final, paramList, new HttpCallback<String>() {
                public void onSuccess(String str) {
                    handleGetResult(str);
                }

                public void handleGetResult(String str) {
                    Logs.log("getEND:onSuccess action: " + action + " " + str);
                    // Same flow as the POST callback; the difference is the empty check below and
                    // that setRequestParams receives params directly.
                    requestStatusBean.statusCode = 2;

                    // 服务器无数据返回
                    if (TextUtils.isEmpty(str)) {
                        EventBus.getDefault().post(requestStatusBean);
                        EventInfo eventInfo = new EventInfo();
                        eventInfo.eventCode = -1;
                        eventInfo.eventMessage = "response json is null";
                        eventInfo.eventClass = caller.getClass();
                        eventInfo.sticky = callbackConfig.showTip;
                        EventBus.getDefault().post(eventInfo);
                        return;
                    }

                    Gson gson = new Gson();
                    BaseResponseBean base = null;
                    try {
                        base = gson.fromJson(str, responseClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 解析异常
                    if (base == null || base.getApiCode() == 0) {
                        EventBus.getDefault().post(requestStatusBean);
                        EventInfo eventInfo = new EventInfo();
                        eventInfo.eventCode = -1;
                        eventInfo.eventMessage = "json parse error";
                        eventInfo.eventClass = caller.getClass();
                        eventInfo.sticky = callbackConfig.showTip;
                        EventBus.getDefault().post(eventInfo);
                        return;
                    }

                    base.resultStr = str;
                    // 成功
                    requestStatusBean.statusCode = 1;
                    EventBus.getDefault().post(requestStatusBean);

                    base.setRequestParams(params);
                    base.setUrl(action);
                    base.setCurrentClass(caller.getClass());
                    base.showTip = callbackConfig.showTip;
                    base.refreshMode = callbackConfig.refreshMode;

                    // 是否是黏性事件
                    if (sticky)
                        EventBus.getDefault().postSticky(base);
                    else
                        EventBus.getDefault().post(base);
                }

                // Mirrors the POST failure handler: the -2 event first, then the ended status.
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Log.i("HttpExecutorQuery", "getEND:onFailure action: " + action + " " + strMsg);

                    EventInfo eventInfo = new EventInfo();
                    eventInfo.eventCode = -2;
                    eventInfo.eventMessage = strMsg;
                    eventInfo.eventFlags = errorNo;
                    eventInfo.eventClass = caller.getClass();
                    eventInfo.sticky = callbackConfig.showTip;
                    EventBus.getDefault().post(eventInfo);

                    // 失败
                    requestStatusBean.statusCode = 2;
                    if (sticky)
                        EventBus.getDefault().postSticky(requestStatusBean);
                    else
                        EventBus.getDefault().post(requestStatusBean);

                }

            });
        }
        return handler;
    }

    /**
     * 给表单添加上位置信息、指纹和版本号后以post方式发送
     */
    public HttpHandler<String> sendFormParams(Context context, String url, Map<String, String> params, Map<String, String> formParams, Class responseClass, RequestConfig config, Object caller, boolean isPost) {
        // Each form value is URL-encoded as UTF-8 when isPost is true and added raw otherwise; a
        // null value makes URLEncoder.encode throw NullPointerException.
        List<NameValuePair> pair = new ArrayList<NameValuePair>();
        try {
            for (String key : formParams.keySet()) {
                if (isPost) {
                    pair.add(new BasicNameValuePair(key, URLEncoder.encode(formParams.get(key), "UTF-8")));
                } else {
                    pair.add(new BasicNameValuePair(key, formParams.get(key)));
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Stays null if building the entity or the fingerprint throws one of the caught
        // exceptions, which are only printed.
        HttpHandler<String> handler = null;
        try {
            // Coordinates are added only when a latitude is set; longitude is copied as is, empty
            // or not.
            if (!TextUtils.isEmpty(AppConfig.DeviceInfo.LocationInfo2.latitude)) {
                pair.add(new BasicNameValuePair("latitude", AppConfig.DeviceInfo.LocationInfo2.latitude));
                pair.add(new BasicNameValuePair("longitude", AppConfig.DeviceInfo.LocationInfo2.longitude));
            }
            // 指纹
            pair.add(new BasicNameValuePair("fingerprint", Base64.encodeToString(FingerprintManagerProvider.getFingerprintManager().reportdata(context), Base64.NO_WRAP)));
            // The fingerprint (Base64 without line wraps) and version_name are appended after the
            // caller's fields, so a form key with either name appears twice in the list.
            pair.add(new BasicNameValuePair("version_name", AppConfig.DeviceInfo.interfaceVersion));

            // Always sent through postEntity, so isPost only decides whether values were
            // URL-encoded above; params go into the URL and the pair list becomes the form body.
            handler = postEntity(context, url, params, new UrlEncodedFormEntity(pair), responseClass, config, caller);
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        return handler;
    }

    /**
     * post表单形式
     */
    public HttpHandler<String> postFormParams(Context context, String url, Map<String, String> params, Map<String, String> formParams, Class responseClass, RequestConfig config, Object caller) {
        return sendFormParams(context, url, params, formParams, responseClass, config, caller, true);
    }

    // The forms the screens and modules call: GET, sticky GET and form POST.
    public HttpHandler<String> excuteGetRequest(Context context, String url, Map<String, String> params, Class responseClass, RequestConfig config, Object caller) {
        return getRequest(context, url, params, responseClass, config, caller);
    }

    /**
     * Same as excuteGetRequest; these aliases only forward and add no behaviour.
     */
    public HttpHandler<String> request(Context context, String url, Map<String, String> params, Class responseClass, RequestConfig config, Object caller) {
        return getRequest(context, url, params, responseClass, config, caller);
    }

    public HttpHandler<String> get(Context context, String url, Map<String, String> params, Class responseClass, RequestConfig config, Object caller) {
        return getRequest(context, url, params, responseClass, config, caller);
    }

    public HttpHandler<String> excuteGetRequestSticky(Context context, String url, Map<String, String> params, Class responseClass, RequestConfig config, Object caller) {
        return getSticky(context, url, params, responseClass, config, caller);
    }

    public HttpHandler<String> excutePostRequest(Context context, String url, Map<String, String> params, Map<String, String> formParams, Class responseClass, RequestConfig config, Object caller) {
        return postFormParams(context, url, params, formParams, responseClass, config, caller);
    }

    public HttpHandler<String> post(Context context, String url, Map<String, String> params, Map<String, String> formParams, Class responseClass, RequestConfig config, Object caller) {
        return postFormParams(context, url, params, formParams, responseClass, config, caller);
    }

    /**
     * 同步请求
     */
    public BaseResponseBean requestSync(String url, Map<String, String> params, Class<? extends BaseResponseBean> responseClass, RequestConfig config, boolean isPost, Object caller) {

        // Unlike dispatch, this path posts no events: every outcome comes back as the returned
        // bean.
        if (config == null) {
            config = new RequestConfig();
        }

        ApiType apiType = UrlBuilder.parseApiType(params);
        // Uses buildUrl for both GET and POST, so params travel in paramList for either method.
        url = UrlBuilder.buildUrl(url, apiType);

        RequestParams paramList = buildParams(params, url);

        Object response;
        if (isPost) {
            response = postSync(url, paramList);
        } else {
            response = getSync(url, paramList);
        }
        // The cast assumes the sync call returns a String; any other type throws
        // ClassCastException.
        String str = (String) response;

        // 服务器无数据返回
        BaseResponseBean base;
        // A null or empty body yields a new BaseResponseBean with apicode "-1" and this message,
        // so callers check the code instead of catching exceptions.
        if (TextUtils.isEmpty(str)) {
            base = new BaseResponseBean();
            base.setApicode(String.valueOf(-1));
            base.setMsg("response json is null");
            base.setCurrentClass(caller.getClass());
            return base;
        }
        base = null;
        try {
            base = new Gson().fromJson(str, responseClass);
        } catch (Exception e) {
        }
        // 解析异常
        if (base == null || base.getApiCode() == 0) {
            // A failed parse or an apicode of 0 is replaced the same way, with the "json parse
            // error" message.
            base = new BaseResponseBean();
            base.setApicode(String.valueOf(-1));
            base.setMsg("json parse error");
            base.setCurrentClass(caller.getClass());
            return base;
        }
        // 成功
        if (Constants.RESPONSE_OK == base.getApiCode()) {

            // 成功则初始化
            base.setUrl(url);
            base.setCurrentClass(caller.getClass());
            base.showTip = config.showTip;
            base.refreshMode = config.refreshMode;
        }

        return base;
    }

    /**
     * 同步get
     */
    public BaseResponseBean requestSyncGet(String url, Map<String, String> params, Class<? extends BaseResponseBean> responseClass, RequestConfig config, Object caller) {
        return requestSync(url, params, responseClass, config, false, caller);
    }

    /**
     * Wraps params plus UrlBuilder's common parameters in a RequestParams tied to the final URL;
     * shared by dispatch and requestSync.
     */
    private RequestParams buildParams(Map<String, String> params, String url) {
        // 参数列表，默认添加了公共参数
        RequestParams paramList = new RequestParams(url);
        paramList.addParams(params);
        return paramList;
    }
}
