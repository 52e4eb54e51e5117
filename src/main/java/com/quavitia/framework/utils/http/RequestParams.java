/*
 * AjaxParams that keeps a URL and fills its parameter map with the caller's params merged with
 * UrlBuilder's common parameters.
 */
package com.quavitia.framework.utils.http;

import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import com.quavitia.plane2.utils.UrlBuilder;

public class RequestParams extends AjaxParams {

    private String url;

    public RequestParams(String url) {
        this.url = url;
    }

    /**
     * putAll overwrites any key already present with the merged value.
     */
    public void addParams(Map<String, String> params) {
        // 公共参数
        urlParams.putAll(UrlBuilder.addCommonParams(params));
    }

}
