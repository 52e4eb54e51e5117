/*
 * Request config plus the response class, a status code that starts at -1, and an error message.
 */
package com.quavitia.framework.model;

import com.quavitia.framework.utils.http.RequestConfig;

public class RequestStatusBean extends RequestConfig {

    public Class<?> responseClass;
    public int statusCode = -1;
    public String errorMessage;
}
