/*
 * Wraps one DefaultHttpClient per holder. newInstance sets the user agent on the client's
 * parameters before any request, execute passes requests straight to the client, and close shuts
 * down its connection manager.
 */
package com.quavitia.core.download;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * One HTTP client of a download task, sending the given user agent; close releases its
 * connections.
 */
public class HttpClientHolder {

    private final DefaultHttpClient client = new DefaultHttpClient();

    public static HttpClientHolder newInstance(String userAgent) {
        HttpClientHolder holder = new HttpClientHolder();
        HttpProtocolParams.setUserAgent(holder.client.getParams(), userAgent);
        return holder;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        // Shutting down the connection manager closes the connections the client holds, so
        // response bodies still being read are cut off.
        client.getConnectionManager().shutdown();
    }
}
