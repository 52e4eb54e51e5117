/*
 * Stand-in for afinal's HttpHandler (the afinal library is served by no registry).
 * Runs one request on FinalHttp's worker pool and hands its outcome to the AjaxCallBack on the
 * main thread; cancel aborts the request and drops the callbacks not yet delivered.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class HttpHandler<T> implements Runnable {
    private final Handler main = new Handler(Looper.getMainLooper());

    private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final AjaxCallBack<T> callBack;
    private final String charset;
    private volatile boolean cancelled;

    public HttpHandler(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
                       AjaxCallBack<T> callBack, String charset) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.callBack = callBack;
        this.charset = charset;
    }

    public HttpHandler<T> executeOn(Executor executor) {
        post(new Runnable() {
            public void run() {
                if (callBack != null) callBack.onStart();
            }
        });
        executor.execute(this);
        return this;
    }

    public void run() {
        if (cancelled) return;
        try {
            HttpResponse response = client.execute(request, context);
            StatusLine status = response.getStatusLine();
            // The whole body is read in one go, and onLoading is never called in this stub.
            // afinal's handler reports progress through onLoading while it reads, when the
            // callback asks for progress.
            final String body = readBody(response.getEntity(), charset);
            if (status.getStatusCode() >= 300) {
                fail(new IOException(status.toString()), status.getStatusCode(), status.getReasonPhrase());
                return;
            }
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                    if (callBack != null) callBack.onSuccess((T) body);
                }
            });
        } catch (Throwable e) {
            fail(e, 0, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private void fail(final Throwable t, final int errorNo, final String msg) {
        post(new Runnable() {
            public void run() {
                if (callBack != null) callBack.onFailure(t, errorNo, msg);
            }
        });
    }

    private void post(final Runnable r) {
        main.post(new Runnable() {
            public void run() {
                if (!cancelled) r.run();
            }
        });
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning) {
            request.abort();
        }
        return true;
    }

    /** The body as text, a gzip body inflated (FinalHttp's callers ask for gzip); null without one. */
    public static String readBody(HttpEntity entity, String charset) throws IOException {
        if (entity == null) return null;
        InputStream in = entity.getContent();
        if (in == null) return null;
        try {
            Header enc = entity.getContentEncoding();
            if (enc != null && "gzip".equalsIgnoreCase(enc.getValue())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
