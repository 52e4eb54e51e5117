/*
 * Builds backend request URLs from a base chosen by the NetUrlType named in the params, followed
 * by a query string of those params plus common client fields. The root URLs are static fields set
 * from outside before use. The params map passed in is changed in place: the type key is removed
 * and the common fields are added.
 */
package com.quavitia.plane2.utils;

import android.text.TextUtils;

import com.quavitia.framework.app.AppConstants;
import com.quavitia.framework.app.AppRuntime;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.model.plane.bean.PlaneUserInfo;
import com.quavitia.plane2.controller.DEBUGController;
import com.quavitia.plane2.controller.SpCacheController;

import java.util.HashMap;
import java.util.Map;

public class NetWrapUtils {
    public static String       ROOTURL;
    public static String       SERVERTJSTRING   = "||";
    public static String       CASHIER_ROOTURL;

    /**
     * @param action 要执行的接口名
     */
    public static String wrapURL(final String action, final NetUrlType type) {
        // Concatenation binds tighter than the conditional, so the trailing segments attach only
        // to ROOTURL. With action search, the main URL becomes ROOTURL/search/version/||/. When
        // DEBUGController.URL is true, a fixed URL is used and action is ignored.
        return NetUrlType.CASHIER == type ? CASHIER_ROOTURL + "/" + action : DEBUGController.URL ? "http://api.flights.example/getflightwiththreecode/android/3/Demo_Market%7C5.0.0%7C4.4.2/" : ROOTURL
                + "/" + action + "/"
                + AppRuntime.getINTERFACEVERSION(action) + "/" + SERVERTJSTRING + "/";
    }

    /**
     * 追加公共参数：appname、deviceid、queryid、token
     *
     * @param requestParams
     * @return
     */
    public static Map<String, String> wrapParams(final Map<String, String> requestParams) {
        // A null map is replaced by a new one, and otherwise the keys are added to the caller's
        // map itself. queryid and token are added only when non-empty.
        Map<String, String> rs = requestParams == null ? new HashMap<String, String>() : requestParams;
        rs.put("appname", AppRuntime.clientInfo.appname);
        rs.put("deviceid", AppRuntime.clientInfo.deviceid);
        if (!TextUtils.isEmpty(AppConstants.queryId)) {
            rs.put("queryid", AppConstants.queryId);
        }

        PlaneUserInfo planeUserInfo = SpCacheController.getUserInfo(UIUtils.getContext());
        if (!TextUtils.isEmpty(planeUserInfo.getToken()))
            rs.put("token", planeUserInfo.getToken());
        return rs;
    }

    public static String getCompleteURL(String action, Map<String, String> params) {
        // Must run before encoding, because getUrlType removes the type key so it does not appear
        // in the query string.
        NetUrlType type = getUrlType(params);
        return wrapURL(action, type) + getFormatURLParams(true, params);
    }

    /**
     * 根据参数和定義添加参数之间的分隔符
     */
    public static String getFormatURLParams(final boolean allparams, final Map<String, String> requestParams) {
        String s = encodeParameters(allparams, wrapParams(requestParams));
        return s;

    }

    public static String encodeParameters(final boolean allparams, final Map<String, String> params) {
        final StringBuilder encodedParams = new StringBuilder();
        if (allparams) {
            encodedParams.append("?");

        } else {
            encodedParams.append("&");
        }
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            encodedParams.append(entry.getKey());
            encodedParams.append('=');
            encodedParams.append(entry.getValue());
            encodedParams.append('&');

        }
        // -1 to have a trailing & stripped
        String _rs = encodedParams.toString();
        // Drops the final character, so entries a and b turn ?a=1&b=2& into ?a=1&b=2, in the map's
        // iteration order. With no entries, the lone ? is dropped and the result is empty.
        return _rs.substring(0, _rs.length() - 1);
    }

    public static String wrapH5URL(String url) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("platform", AppRuntime.clientInfo.platform);
        paramsMap.put("channel", AppRuntime.clientInfo.channel);
        paramsMap.put("version", AppRuntime.clientInfo.version);
        paramsMap.put("model", AppRuntime.clientInfo.model);
        // Starts a query with ? only when the URL has none, and otherwise appends with &.
        url += getFormatURLParams(!url.contains("?"), paramsMap);
        return url;
    }

    public static NetUrlType getUrlType(final Map<String, String> requestParams) {
        NetUrlType urlType = null;
        if (requestParams == null) {
            urlType = NetUrlType.MAIN;
        } else {
            String classType = requestParams.get(NetUrlType.class.getName());
            if (classType == null || classType.isEmpty()) {
                urlType = NetUrlType.MAIN;// 主域名
            } else {
                // 取出对象立刻从集合中删除该元素
                requestParams.remove(NetUrlType.class.getName());
                try {
                    // An unknown name makes valueOf throw, and the request falls back to MAIN
                    // after the key has already been removed.
                    urlType = NetUrlType.valueOf(classType); // 域名枚举对象
                } catch (Exception e) {
                    urlType = NetUrlType.MAIN;
                }
            }
        }
        return urlType;
    }


}
