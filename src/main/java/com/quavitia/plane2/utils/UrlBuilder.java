/*
 * Builds request URLs from static base URLs and query maps. buildUrlWithParams first takes the API
 * type out of the parameters, picks a base with buildUrl, and then adds the shared client
 * parameters and joins everything into a query string. appendDeviceParams adds device fields to an
 * existing URL. baseUrl and cashierUrl must be set before any URL is built, and values are joined
 * as given, without URL encoding.
 */
package com.quavitia.plane2.utils;

import android.text.TextUtils;

import com.quavitia.framework.app.AppConfig;
import com.quavitia.framework.app.AppConstants;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane2.controller.FeatureFlags;
import com.quavitia.plane2.controller.SpCacheController;

import java.util.HashMap;
import java.util.Map;

/**
 * 构建URL的工程类
 */
public class UrlBuilder {
  public static String baseUrl;
  public static String cashierUrl;
  public static String separator = "||";

  /**
   * CASHIER gives cashierUrl followed by "/action". Otherwise, unless the debug flag returns a
   * fixed URL, a baseUrl of "B" with action "search" and interface version 2 gives
   * "B/search/2/||/".
   */
  public static String buildUrl(String action, ApiType apiType) {
    if(ApiType.CASHIER == apiType){
      return cashierUrl + "/" + action;
    }

    if(FeatureFlags.useDebugMode){
      return "http://api.m.flights.example/getflightwiththreecode/android/3/App_Market%7C5.0.0%7C4.4.2/";
    }

    return baseUrl + "/" + action + "/" + AppConfig.getInterfaceVersion(action) + "/" + separator + "/";
  }

  /**
   * Writes into the caller's map, or into a new one when the map is null, and replaces any
   * existing keys with the same names. queryid and token are added only when they are non-empty.
   */
  public static Map<String, String> addCommonParams(Map<String, String> params) {
    if (params == null) {
      params = new HashMap<String, String>();
    }

    params.put("appname", AppConfig.clientInfo.appname);
    params.put("deviceid", AppConfig.clientInfo.deviceid);
    if (!TextUtils.isEmpty(AppConstants.appName)) {
      params.put("queryid", AppConstants.appName);
    }

    UserInfo userInfo = SpCacheController.getUserInfo(AppContextUtils.getContext());

    if (!TextUtils.isEmpty(userInfo.getToken())) {
      params.put("token", userInfo.getToken());
    }

    return params;
  }


  public static String buildUrlWithParams(String action, Map<String, String> params) {
    // This must run before buildQuery, because parseApiType removes the type marker from params so
    // that it is not sent as a query parameter.
    ApiType apiType = parseApiType(params);
    String baseUrl = buildUrl(action, apiType);

    return baseUrl + buildQuery(true, params);
  }

   public static String buildQuery(boolean includeQMark, Map<String, String> params) {
    params = addCommonParams(params);
    StringBuilder queryBuilder = new StringBuilder();

    if (includeQMark) {
      queryBuilder.append("?");
    } else {
      queryBuilder.append("&");
    }

    // Pairs follow the map's iteration order, and each one ends with an ampersand that is cut off
    // below. The common parameters make sure the map is never empty here.
    for (Map.Entry<String, String> entry : params.entrySet()) {
      queryBuilder.append(entry.getKey());
      queryBuilder.append('=');
      queryBuilder.append(entry.getValue());
      queryBuilder.append('&');
    }

    String query = queryBuilder.toString();

    // 去除末尾多余的&
    query = query.substring(0, query.length() - 1);
    return query;
  }

  /**
   * 增加一些设备相关的参数
   */
  public static String appendDeviceParams(String url) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("platform", AppConfig.clientInfo.platform);
    params.put("channel", AppConfig.clientInfo.channel);
    params.put("version", AppConfig.clientInfo.version);
    params.put("model", AppConfig.clientInfo.model);

    // Starts with "?" only when the URL has none yet, and otherwise continues with "&".
    return url + joinParams((url.contains("?") ? false : true), params);

  }

  public static String joinParams(boolean includeQMark, Map<String, String> params){
        StringBuilder queryBuilder = new StringBuilder();

        if (includeQMark) {
            queryBuilder.append("?");
        } else {
            queryBuilder.append("&");
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            queryBuilder.append(entry.getKey());
            queryBuilder.append('=');
            queryBuilder.append(entry.getValue());
            queryBuilder.append('&');
        }

        String query = queryBuilder.toString();

        // 去除末尾多余的&
        query = query.substring(0, query.length() - 1);
        return query;
    }

  /**
   * The marker key is ApiType's fully qualified class name, and its value is a constant name such
   * as CASHIER. A null map or a missing or empty value gives MAIN. Any non-empty value is removed
   * from the map, and an unknown name also falls back to MAIN.
   */
  public static ApiType parseApiType(Map<String, String> params){
    if(params == null)
      return ApiType.MAIN;

    ApiType apiType;
    String apiTypeStr = params.get(ApiType.class.getName());
    if(apiTypeStr == null || apiTypeStr.isEmpty()){
      apiType = ApiType.MAIN;
    }else{
      params.remove(ApiType.class.getName());

      try {
        apiType = ApiType.valueOf(apiTypeStr);
      }catch (Exception e){
        apiType = ApiType.MAIN;
      }
    }

    return apiType;
  }
}
