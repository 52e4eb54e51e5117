/*
 * Stand-in for the Meituan SDK's signing helpers (served by no registry): there is no signing
 * service to sign for; null tells the caller to keep the request as it is.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import java.net.URI;
import java.util.Map;

public class CandyUtils {

    public static URI candyProcessorPost(Context context, URI uri, byte[] postData, String userAgent,
                                         String contentType, Map<String, String> headers,
                                         Map<String, String> originalHeaders) {
        return null;
    }

    public static URI candyProcessorGet(Context context, URI uri, String userAgent, String contentType,
                                        Map<String, String> headers) {
        return null;
    }

    public static URI candyProcessorOther(Context context, URI uri, byte[] postData, String userAgent,
                                          String contentType, Map<String, String> headers, String method,
                                          Map<String, String> originalHeaders) {
        return null;
    }
}
