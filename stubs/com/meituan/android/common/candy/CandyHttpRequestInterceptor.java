/*
 * Stand-in for the Meituan SDK's request-signing interceptor (served by no registry): there is
 * no signing service to sign for, so requests pass unchanged.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class CandyHttpRequestInterceptor implements HttpRequestInterceptor {

    public CandyHttpRequestInterceptor(Context context) {
    }

    public void process(HttpRequest request, HttpContext context) {
    }
}
