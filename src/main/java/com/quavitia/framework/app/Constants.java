/*
 * Integer status codes for API responses and HTTP failures, plus one mutable static queryId shared
 * across the process.
 */
package com.quavitia.framework.app;

public class Constants {

    /**
     * 网络请求接口返回成功
     */
    public static final int RESPONSE_OK = 10000;

    /**
     * 无效请求
     */
    public static final int RESPONSE_INVALID = 10003;

    /**
     * 分页内容为空
     */
    public static final int RESPONSE_PAGE_EMPTY = 10004;

    /**
     * 其它错误
     */
    public static final int RESPONSE_REQUEST_ERROR = 10005;

    /**
     * 参数有误
     */
    public static final int RESPONSE_PARAMS_ERROR = 10006;

    /**
     * 比价失败
     */
    public static final int RESPONSE_CHECK_PRICE_FAILD = 50002;

    public static final int RESPONSE_NO_NEED_UPDATE = 10009;

    /**
     * Local network conditions use negative codes, apart from the server codes in the 10000 and
     * 50000 ranges.
     */
    public static final int HTTP_NO_NETWORK = -3;

    public static final int HTTP_ERROR = -2;

    /**
     * Not final, so any class may overwrite it; it is null until assigned.
     */
    public static String queryId;

    public static final int RESPONSE_API_EMPTY = -1;

    public static final int RESPONSE_CHECK_PRICE_TIPS = 50001;

    public static final int RESPONSE_EMPTY = 10001;

    public static final int RESPONSE_TIMEOUT = 10002;
}
