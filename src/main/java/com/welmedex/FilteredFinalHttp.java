/*
 * Sends every FinalHttp request through VhostRewriter first, so a request for an aliased host
 * leaves with the mapped host and a __vhost query parameter.
 */
package com.welmedex;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class FilteredFinalHttp extends FinalHttp {
    @Override
    protected <T> HttpHandler<T> sendRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request, String contentType, AjaxCallBack<T> callback) {
        // No context is passed, so only the request URI can change here.
        VhostRewriter<HttpUriRequest> rewriter = new VhostRewriter<>(null, request, null);
        return super.sendRequest(client, context, rewriter.getRewrittenRequest(), contentType, callback);
    }

    @Override
    protected Object sendSyncRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request, String contentType) {
        // With the context passed in, the rewriter can read the target host from it, and
        // getContext points that attribute at the mapped host.
        VhostRewriter<HttpUriRequest> rewriter = new VhostRewriter<>(null, request, context);
        return super.sendSyncRequest(client, rewriter.getContext(), rewriter.getRewrittenRequest(), contentType);
    }
}
