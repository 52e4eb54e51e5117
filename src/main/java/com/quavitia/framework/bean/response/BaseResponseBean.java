package com.quavitia.framework.bean.response;

import com.quavitia.framework.utils.http.RequestConfig;

import java.util.Map;

/**
 * 所有接口返回JavaBean的基类: apicode, msg and data as the server sends them, plus what
 * HttpExecutor attaches to the parsed bean (the raw text, the request params, the url, the caller).
 */
public class BaseResponseBean<T> extends RequestConfig {

    private String apicode;

    private String msg;

    private T data;

    /** The response text this bean was parsed from. */
    public transient String resultStr;

    private transient Map<String, String> requestParams;

    private transient String url;

    private transient Class<?> currentClass;

    /**
     * The api code as a number; 0 when the response carries none or not a number.
     */
    public int getApiCode() {
        try {
            return Integer.parseInt(apicode.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void setApicode(String apicode) {
        this.apicode = apicode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Class<?> getCurrentClass() {
        return currentClass;
    }

    public void setCurrentClass(Class<?> currentClass) {
        this.currentClass = currentClass;
    }

    /** Data that carries its own message. */
    public interface ResponseData {
        String getMsg();
    }
}
