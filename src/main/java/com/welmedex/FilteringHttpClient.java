/*
 * A DefaultHttpClient that registers a CandyHttpRequestInterceptor, built from the application
 * context, when it is constructed, and offers executeRewritten to send a request through
 * VhostRewriter first.
 */
package com.welmedex;

import android.content.Context;

import com.quavitia.framework.app.AppContext;
import com.meituan.android.common.candy.CandyHttpRequestInterceptor;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class FilteringHttpClient extends DefaultHttpClient {
    public FilteringHttpClient(HttpParams params) {
        super(params);
        addCandyInterceptor(AppContext.getInstance().getApplicationContext());
    }

    public void addCandyInterceptor(Context context) {
        addRequestInterceptor(new CandyHttpRequestInterceptor(context));
    }

    public HttpResponse executeRewritten(HttpUriRequest request) throws IOException {
        VhostRewriter<HttpUriRequest> rewriter = new VhostRewriter<>(null, request, null);
        // No HttpContext is given, so only the URI changes, and the inherited execute methods send
        // requests unchanged.
        return super.execute(rewriter.getRewrittenRequest());
    }

}
