/*
 * Runs one HTTP exchange off the main thread via AsyncTask. doInBackground calls performRequest,
 * which calls run to build and send the request and then reads the body on status 200.
 * onPostExecute hands the outcome to the callback on the UI thread. The mode set through setMode
 * or configure picks the request form: 100 posts compressed log text as a form, 101 posts the file
 * as multipart, and 102 or any other value sends a GET. response, responseBody and success are
 * fields shared by these steps, so one instance serves one request.
 */
package com.quavitia.framework.module.analyst.net;

import android.content.Context;
import android.os.AsyncTask;

import com.quavitia.framework.app.AppContext;
import com.quavitia.framework.module.analyst.config.AnalystConfig;
import com.quavitia.framework.utils.DeviceInfo;
import com.quavitia.framework.utils.LogCompressor;
import com.quavitia.framework.utils.http.HttpUtils;
import com.meituan.android.common.candy.CandyHttpRequestInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class HttpTask extends AsyncTask<Void, Void, Boolean> implements Runnable {

    private boolean gzip = false;

    /**
     * Read by the retry handler, which retries a failed attempt while its execution count is below
     * 3, allowing up to three attempts in all.
     */
    private int maxRetries = 3;

    private String responseBody = "";
    private boolean success;
    private Context context;
    private HttpResponse response;
    private String url;
    private int mode;
    private ResponseCallback callback;

    private String filePath;

    @Override
    protected Boolean doInBackground(Void... params) {
        return performRequest();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyCallback(result);
    }

    public static abstract class ResponseCallback {
        public abstract void onResult(boolean success, String responseBody);
    }

    /**
     * Upload constructor: the target is the config's event URL, and the context is kept for
     * reading device client info.
     */
    public HttpTask(AnalystConfig analystConfig, Context context, ResponseCallback callback) {
        this.context = context;
        this.url = analystConfig.getUrl();
        this.callback = callback;
    }

    /**
     * Config-fetch constructor: the URL comes from the argument and no context is stored, so it
     * suits modes that do not read client info.
     */
    public HttpTask(AnalystConfig config, ResponseCallback callback, String configUrl) {
        this.url = configUrl;
        this.callback = callback;
    }

    public void configure(int mode, String filePath) {
        this.mode = mode;
        this.filePath = filePath;

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {

        HttpUriRequest request = null;
        switch (this.mode) {
        case 100:
            request = new HttpPost(url);
            break;
        case 101:
            request = new HttpPost(url);
            break;
        case 102:
            request = new HttpGet(url);
            break;
        default:
            request = new HttpGet(url);
            break;
        }
        try {
            if (this.mode == 100) {
                BasicHttpEntity stringEntity = new BasicHttpEntity();
                stringEntity.setContentEncoding("UTF-8");
                MultipartEntity builder = new MultipartEntity();
                Map<String, String> params = new HashMap<String, String>();
                // The file at filePath is compressed into a string field named "logs" and sent
                // with the client info as a URL-encoded UTF-8 form body.
                params.put("logs", LogCompressor.compress(this.filePath));
                params.put("clientinfo", DeviceInfo.getClientInfo(context));
                StringEntity form = new StringEntity(HttpUtils.encodeParams(params, "utf-8"));
                form.setContentType("application/x-www-form-urlencoded");
                ((HttpPost) request).setEntity(form);
            } else if (this.mode == 101) {

                BasicHttpEntity stringEntity = new BasicHttpEntity();
                stringEntity.setContentEncoding("UTF-8");

                MultipartEntity builder = new MultipartEntity();
                // Mode 101 sends the file unchanged as a multipart file part next to the client
                // info.
                builder.addPart("logs", new FileBody(new File(filePath)));
                builder.addPart("clientinfo", new StringBody(DeviceInfo.getClientInfo(context)));
                ((HttpPost) request).setEntity(builder);

            }
            HttpParams httpParameters = new BasicHttpParams();
            // Connection setup may take 2000 ms and each socket read 1000 ms before an IOException
            // is raised.
            int timeoutConnection = 2000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 1000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            httpClient.addRequestInterceptor(new CandyHttpRequestInterceptor(AppContext.getInstance()
                    .getApplicationContext()));
            httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
                @Override
                public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                    return executionCount < maxRetries;
                }
            });
            if (gzip) {
                request.addHeader("Accept-Encoding", "gzip");
            }

            try {
                response = httpClient.execute(request);
                if (response.getEntity() != null) {
                    // Buffering reads the whole body into memory before the finally block shuts
                    // the connection manager down, so performRequest can still read it afterwards.
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                }
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } catch (ClientProtocolException e) {
            // Errors leave response null, which performRequest reports as failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected Boolean performRequest(Void... params) {
        run();
        if (response == null) {
            success = false;
            return success;
        }
        // Only status 200 with a readable body sets success. Other statuses return false and leave
        // responseBody at its initial empty string.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

            try {
                responseBody = HttpUtils.readStream(response.getEntity().getContent(), "utf-8");
                success = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    protected void notifyCallback(Boolean result) {
        if (callback != null) {
            // When no response arrived, the callback is not invoked at all, so any cleanup a
            // caller puts in onResult runs only after a server reply, successful or not.
            if (response == null) {
                responseBody = "";
            } else {
                callback.onResult(result, responseBody);
            }

        }
    }

}
