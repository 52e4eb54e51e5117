/*
 * Decides once per request whether it should go from an alias host to its mapped host, and then
 * applies that. The constructor finds the source host from an explicit argument, then the HTTP
 * context, then the request URI, and sets a flag that stays fixed. While the flag is off, every
 * getter returns its input as it was. While it is on, the getters give the mapped host, a URI on
 * that host that keeps the old name in a __vhost parameter, and a context whose target host points
 * at the mapped host.
 */
package com.welmedex;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class VhostRewriter<T> {
    /**
     * Maps an alias host name to the host its requests are sent to, and keys are compared ignoring
     * case.
     */
    public static final Map<String, String> hostAliases;
    /**
     * This header name and value together opt a request out of rewriting; equals compares by
     * identity and setValue changes nothing.
     */
    public static final Map.Entry<String, String> vhostEntry;

    private boolean rewriteEnabled = false;

    private HttpContext context;
    private HttpHost targetHost;
    private HttpRequest request;

    static {
        hostAliases = new HashMap<>();

        // Aliases stored here.
         hostAliases.put("api.m.travel.example","api.main.example");
         hostAliases.put("api.hotel.example","api.main.example");

        vhostEntry = new Map.Entry<String, String>() {
            @Override
            public String getKey() {
                return "__needVhost";
            }

            @Override
            public String getValue() {
                return "notNeedVhost";
            }

            @Override
            public String setValue(String s) {
                return null;
            }

            @Override
            public boolean equals(Object o) {
                return this == o;
            }

            @Override
            public int hashCode() {
                return 0;
            }
        };
    }

    private void resolveTargetHost() {
        if (targetHost == null && context != null) {
            try {
                // A target host attribute that is not an HttpHost raises ClassCastException, which
                // is printed, and targetHost stays null.
                targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last source for the host, used only when the request URI has both a host and a scheme, so a
     * relative URI leaves targetHost null; the port is -1 when the URI gives none.
     */
    private void resolveHostFromRequest() {
        if (targetHost == null && request != null) {
            RequestWrapper wrapper = wrapRequest(request);
            if (wrapper == null) {
                return;
            }
            String host = wrapper.getURI().getHost();
            if (!TextUtils.isEmpty(host)) {
                String scheme = wrapper.getURI().getScheme();
                if (!TextUtils.isEmpty(scheme)) {
                    int port = wrapper.getURI().getPort();
                    targetHost = new HttpHost(host, port, scheme);
                }
            }
        }
    }

    private URI buildRewrittenUri(HttpHost fromHost, RequestWrapper wrapper, HttpHost toHost) {
        // Taken from the original request line, not the wrapper, and a relative line such as
        // /path?a=1 is made absolute below by prefixing the source host.
        Uri rawUri = Uri.parse(wrapper.getOriginal().getRequestLine().getUri());
        Uri request = Uri.parse(URI.create(wrapper.getURI().toASCIIString()).toASCIIString());
        Uri.Builder vhostParamBuilder = request.buildUpon();
        if (TextUtils.isEmpty(rawUri.getHost()) && fromHost != null) {
            rawUri = Uri.parse(fromHost.toURI() + rawUri.toString());
        }
        String uriWithoutQuery = !TextUtils.isEmpty(rawUri.getEncodedQuery()) ? rawUri.toString().split("\\?")[0] : rawUri.toString();
        vhostParamBuilder.appendQueryParameter("__vhost", fromHost != null ? fromHost.getHostName() : rawUri.getHost());
        String rewrittenBase = fromHost != null ? uriWithoutQuery.replace(fromHost.toHostString(), toHost.toHostString()) : uriWithoutQuery;
        URI rewrittenUri = URI.create(rewrittenBase + "?" + vhostParamBuilder.build().getEncodedQuery());
        return rewrittenUri;
    }

    /**
     * True only when a __needVhost header carries notNeedVhost, with both compared ignoring case,
     * and any exception, such as a null request, counts as no header.
     */
    private boolean hasVhostHeader() {
        HttpRequest request = this.request;
        try {
            Header[] headers = request.getAllHeaders();
            for (Header header : headers) {
                if (header.getName().equalsIgnoreCase(vhostEntry.getKey())) {
                    if (header.getValue().equalsIgnoreCase(vhostEntry.getValue())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reuses an existing RequestWrapper or wraps the request, and returns null when wrapping
     * throws ProtocolException, so every caller checks for null.
     */
    private RequestWrapper wrapRequest(HttpRequest request) {
        RequestWrapper wrapper = null;
        if (request instanceof RequestWrapper) {
            wrapper = (RequestWrapper) request;
        } else {
            try {
                wrapper = new RequestWrapper(request);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
        return wrapper;
    }

    /**
     * Dereferences targetHost, so a null host throws here, and evaluateFilter's catch then leaves
     * rewriting off.
     */
    private boolean isKnownHost() {
        String hostName = targetHost.getHostName();
        Set<Map.Entry<String, String>> entrySet = hostAliases.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            if (key != null && key.equalsIgnoreCase(hostName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 路径以 /locate 或 /data/collect.json 开头的请求不做地址转换
     */
    private boolean isExcludedPath() {
        boolean filter = false;
        RequestWrapper wrapper = wrapRequest(request);
        if (wrapper != null) {
            String path = wrapper.getURI().getPath();
            if (!TextUtils.isEmpty(path)) {
                filter = path.startsWith("/locate");
                filter = path.startsWith("/data/collect.json") ? true : filter;
            }
        }
        return filter;
    }

    /**
     * buildRewrittenUri adds this parameter, so a request that already carries a non-empty __vhost
     * is not rewritten a second time.
     */
    private boolean hasVhostQuery() {
        RequestWrapper wrapper = wrapRequest(request);
        if (wrapper == null) {
            return false;
        }
        Uri reqUri = Uri.parse(wrapper.getURI().toASCIIString());
        Uri.Builder paramBuilder = reqUri.buildUpon();

        String vhost = paramBuilder.build().getQueryParameter("__vhost");
        boolean hasVhost = !TextUtils.isEmpty(vhost);
        return hasVhost;
    }

    private boolean shouldSkip() {
        // The checks short-circuit, so the path and query checks run only for a known host that
        // lacks the opt-out header.
        return hasVhostHeader() || !isKnownHost() || isExcludedPath() || hasVhostQuery();
    }

    /**
     * Runs once, from the constructor, and if a check throws, rewriteEnabled keeps its default
     * false.
     */
    private void evaluateFilter() {
        try {
            if (shouldSkip()) {
                Log.e("test", "filter = false");
                rewriteEnabled = false;
            } else {
                Log.e("test", "filter = true");
                rewriteEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request argument must be an HttpRequest or the cast throws ClassCastException, and each
     * host lookup step acts only while targetHost is still null.
     */
    public VhostRewriter(HttpHost targetHost, T request, HttpContext context) {
        this.targetHost = targetHost;
        this.context = context;
        this.request = (HttpRequest) request;
        resolveTargetHost();
        resolveHostFromRequest();

        evaluateFilter();
    }

    /**
     * Returns a host with the alias's mapped name and the original port and scheme when rewriting
     * is on and the name matches a key, and otherwise the host as resolved, as it also does on any
     * exception.
     */
    public HttpHost getTargetHost() {
        try {
            if (!rewriteEnabled) {
                return targetHost;
            }
            if (targetHost == null) {
                return null;
            }
            String hostName = targetHost.getHostName();
            if (TextUtils.isEmpty(hostName)) {
                return targetHost;
            }
            // Matches keys case-insensitively, as isKnownHost does.
            String target = null;
            for (Map.Entry<String, String> entry : hostAliases.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(hostName)) {
                    target = entry.getValue();
                }
            }
            return TextUtils.isEmpty(target) ? targetHost
                    : new HttpHost(target, targetHost.getPort(), targetHost.getSchemeName());
        } catch (Exception e) {
            return targetHost;
        }
    }

    /**
     * Sets the new URI on the passed request object itself and returns that same object, which
     * comes back unchanged on every path that cannot rewrite.
     */
    public T getRewrittenRequest() {
        try {
            if (!rewriteEnabled) {
                return (T) request;
            }
            // only HttpRequestBase allows replacing the URI
            if (!(request instanceof HttpRequestBase)) {
                return (T) request;
            }
            RequestWrapper wrapper = wrapRequest(request);
            if (wrapper == null) {
                return (T) request;
            }
            // This is the mapped host, while targetHost stays the source host, and these are the
            // from and to hosts that buildRewrittenUri swaps.
            HttpHost target = getTargetHost();
            if (target == null) {
                return (T) request;
            }

            ((HttpRequestBase) request).setURI(buildRewrittenUri(targetHost, wrapper, target));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (T) request;
    }

    /**
     * With rewriting on, a null context throws inside the try, which is printed, and null is
     * returned.
     */
    public HttpContext getContext() {
        try {
            if (!rewriteEnabled) {
                return context;
            }
            if (targetHost == null) {
                return context;
            }
            HttpHost target = getTargetHost();
            context.setAttribute(ExecutionContext.HTTP_TARGET_HOST, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

}
