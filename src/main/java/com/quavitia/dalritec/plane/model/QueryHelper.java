/*
 * A bound Android service that queues server API requests and starts them on a capped pool of
 * query engines. Requests enter pendingQueries under queueLock. checkStartQueryEngine takes the
 * head and posts a StartQueryTask on the handler while fewer than four engines are tracked across
 * runningEngines and finishedEngines; otherwise it puts the request back at the front. Cancelling
 * an action moves its engines from running to finished, and removeQueryEngineFromArrayList drops
 * an engine from both lists and then tries the next request. Static endpoint paths, the site root
 * and a stats segment are exposed through static accessors, next to blocking HTTP helpers that
 * share one set of timeouts.
 */
package com.quavitia.dalritec.plane.model;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import unnamed.QueryBinder;
import unnamed.QueryPollTask;
import unnamed.QueryBinderImpl;
import unnamed.StartQueryTask;
import unnamed.QueryRequest;
import unnamed.QueryEngine;
import unnamed.HttpUtils;
import unnamed.AppUtils;

public class QueryHelper extends Service {

    // Lock guarding pendingQueries
    private static byte[] queueLock = new byte[1];
    private static String siteRootUrl = "http://api.m.example";
    /**
     * Default until loadAppMetaData overwrites it with the URL-encoded "channel|version|release"
     * plus "/?". For example, "a|1.0|9" becomes "a%7C1.0%7C9/?", which closes a path and opens a
     * query string.
     */
    private static String serverStatsParam = "||";
    /**
     * Maps an action name to its endpoint path. Every path ends in "/android/3/".
     */
    private static HashMap<String, String> apiPaths = new HashMap<String, String>();
    /**
     * Static, so every instance shares it; it is reached only through getSharedParams.
     */
    private static HashMap<String, String> sharedParams = new HashMap<String, String>();

    private String appName = "QuavitiaPlane";
    private Handler handler;
    /**
     * Used as both the connect timeout and the socket read timeout in loadAppMetaData.
     */
    private final int timeoutMillis = 30000;
    private HttpParams httpParams = new BasicHttpParams();
    private final int defaultRetryCount = 10;
    /**
     * startRetryTimer resets this to 10 on every enqueue. decrementRetryCount lowers it.
     */
    private int retryCount = defaultRetryCount;
    /**
     * Stays null until the first enqueue. setTimer can replace or clear it, and once it is null
     * the next startRetryTimer creates a fresh timer.
     */
    private Timer timer = null;

    private QueryBinder binder = new QueryBinderImpl(this);
    /**
     * Changed only under queueLock: the tail for normal adds, the head for re-queued or polled
     * requests.
     */
    private ArrayList<QueryRequest> pendingQueries = new ArrayList<QueryRequest>();
    /**
     * Together with finishedEngines, counts toward the cap of four in checkStartQueryEngine.
     */
    private ArrayList<QueryEngine> runningEngines = new ArrayList<QueryEngine>();
    /**
     * Holds cancelled engines so they still take a slot until removeQueryEngineFromArrayList drops
     * them.
     */
    private ArrayList<QueryEngine> finishedEngines = new ArrayList<QueryEngine>();

    static {
        // Runs once at class load, so the paths exist before any caller reads getApiPaths.
        apiPaths.put("start", "/start/android/3/");
        apiPaths.put("infosync", "/infosync/android/3/");

        apiPaths.put("getFlightWithQushi", "/getFlightWithQushi/android/3/");
        apiPaths.put("getflightwiththreecode", "/getflightwiththreecode/android/3/");
        apiPaths.put("getOTA", "/getOTA/android/3/");
        apiPaths.put("getOTADetail", "/getOTADetail/android/3/");
        apiPaths.put("namescheck", "/namescheck/android/3/");
        apiPaths.put("getflightstatuswithfn", "/getflightstatuswithfn/android/3/");
        apiPaths.put("getflightstatuswithda", "/getflightstatuswithda/android/3/");

        apiPaths.put("getfollowflightlist", "/getfollowflightlist/android/3/");
        apiPaths.put("getfollowflightdetail", "/getfollowflightdetail/android/3/");
        apiPaths.put("followflight", "/followflight/android/3/");
        apiPaths.put("unfollowflight", "/unfollowflight/android/3/");
        apiPaths.put("getpushmessagelist", "/getpushmessagelist/android/3/");
        apiPaths.put("getTrainWeather", "/getTrainWeather/android/3/");
        apiPaths.put("getFlightWithTuijian", "/getFlightWithTuijian/android/3/");

        apiPaths.put("usercenterlogin", "/usercenterlogin/android/3/");
        apiPaths.put("usercenterlogout", "/usercenterlogout/android/3/");
        apiPaths.put("usercenterregister", "/usercenterregister/android/3/");
        apiPaths.put("usercenterchangepass", "/usercenterchangepass/android/3/");
        apiPaths.put("usercentersetpass", "/usercentersetpass/android/3/");
        apiPaths.put("usercenterverification", "/usercenterverification/android/3/");
        apiPaths.put("flightpricecheck", "/flightpricecheck/android/3/");
        apiPaths.put("orderpricecheck", "/orderpricecheck/android/3/");
        apiPaths.put("paychannelpricecheck", "/paychannelpricecheck/android/3/");
        apiPaths.put("pushLog", "/pushLog/android/3/");
        apiPaths.put("ordersuccessfulsms", "/ordersuccessfulsms/android/3/");

        apiPaths.put("getcitythreeactercode", "/getcitythreeactercode/android/3/");
        apiPaths.put("getairlineactercode", "/getairlineactercode/android/3/");
        apiPaths.put("getairportthreeactercode", "/getairportthreeactercode/android/3/");
        apiPaths.put("getairportwithcity", "/getairportwithcity/android/3/");
        apiPaths.put("getAirplaneInfo", "/getAirplaneInfo/android/3/");
        apiPaths.put("getOrderStatus", "/getOrderStatus/android/3/");
        apiPaths.put("getAlipayAccountInfo", "/getAlipayAccountInfo/android/3/");

        apiPaths.put("appconfig", "/appconfig/android/3/");

        apiPaths.put("isReduction", "/isReduction/android/3/");
        apiPaths.put("getBanklist", "/getBanklist/android/3/");

        apiPaths.put("getBanklist", "/getBanklist/android/3/");
        apiPaths.put("getOrderDetailFromKt", "/getOrderDetailFromKt/android/3/");

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A Handler created here is tied to the thread running onCreate, so every StartQueryTask
        // posted later runs on that thread.
        handler = new Handler();
        // Sets the HTTP timeouts, so requests made before onCreate would use httpParams without
        // them.
        loadAppMetaData();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppUtils.DEBUG) Log.i("QueryHelper", "QueryHelper : =================== OnStartCommand ==================");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AppUtils.DEBUG) Log.i("QueryHelper", "QueryHelper : =================== OnDestroy ==================");
    }

    /**
     * If the package lookup throws, the error is printed. Values already assigned from meta-data
     * stay, and the rest keep their defaults.
     */
    private void loadAppMetaData() {
        AppUtils.init(this);
        AppUtils.createPath();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    String str = null;
                    // A missing or empty APP_NAME keeps the default name.
                    if (!AppUtils.isEmpty(str = metaData.getString("APP_NAME"))) {
                        appName = str;
                    }
                    if (!AppUtils.isEmpty((str = metaData.getString("URL_SITE_ROOT"))) && (str.startsWith("http://") || str.startsWith("https://"))) {
                        siteRootUrl = str;
                    }
                    // Channel, app version and OS release, sent along with every request
                    serverStatsParam = metaData.getString("UMENG_CHANNEL") + "|" + getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_RECEIVERS).versionName + "|" + android.os.Build.VERSION.RELEASE;
                    // URLEncoder.encode(String) uses the platform default charset. The trailing
                    // "/?" is appended after encoding so that it stays literal.
                    serverStatsParam = URLEncoder.encode(serverStatsParam) + "/?";
                    if (AppUtils.DEBUG)
                        Log.i("QueryHelper", "APPNAME = " + appName);
                    if (AppUtils.DEBUG)
                        Log.i("QueryHelper", "SITEROOTURL = " + siteRootUrl);
                    if (AppUtils.DEBUG)
                        Log.i("QueryHelper", "SERVERTJSTRING = " + serverStatsParam);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping an engine frees a slot, so the next pending request is tried at once. A null engine
     * is ignored.
     */
    public void removeQueryEngineFromArrayList(QueryEngine engine) {
        if (engine != null) {
            runningEngines.remove(engine);
            finishedEngines.remove(engine);
            checkStartQueryEngine();
            if (AppUtils.DEBUG)
                Log.i("QueryHelper", "Current QueryEngine ArrayList Size : [ " + (runningEngines.size() + finishedEngines.size()) + " ]");
        }
    }

    /**
     * Cancels engines already running the same action first, so only the newest request for that
     * action stays active. The '?' placeholders in params are then filled from param.
     */
    public void cancelAndEnqueueQuery(String action, String params, String[] param, String serialNum) {
        cancelRunningQuery(action);
        enqueueQuery(action, makeGetParams(params, param), serialNum);
    }

    private void enqueueQuery(String action, String params, String serialNum) {
        appendQuery(new QueryRequest(this, action, params, serialNum));
        // Each enqueue resets the retry count and ensures the poll timer exists before the first
        // start attempt.
        startRetryTimer();
        checkStartQueryEngine();
    }

    public void appendQuery(QueryRequest request) {
        synchronized (queueLock) {
            // A null request is silently ignored.
            if (request != null) pendingQueries.add(request);
        }
    }

    private void addQueryToFront(QueryRequest request) {
        synchronized (queueLock) {
            // Puts a request that could not start back at the head, so it keeps its turn ahead of
            // later ones.
            if (request != null) pendingQueries.add(0, request);
        }
    }

    /**
     * Starts at most one request per call and returns true only when a task was posted. For
     * example, with three running engines and one finished engine the count is 4, which is not
     * under 4, so the request goes back to the front.
     */
    public boolean checkStartQueryEngine() {
        QueryRequest request = pollPendingQuery();
        if (request != null) {
            // At most four engines, running or cancelled, exist at a time
            if ((runningEngines.size() + finishedEngines.size()) < 4) {
                // The engine lists are not changed here. The posted task runs later on the
                // handler's thread.
                handler.post(new StartQueryTask(this, request));
                return true;
            } else {
                // A cancelled request that cannot start is dropped rather than re-queued.
                if (!request.isCanceled()) addQueryToFront(request);
            }
        }
        return false;
    }

    /**
     * Removes and returns the oldest request under the lock, or null when the queue is empty.
     */
    private QueryRequest pollPendingQuery() {
        synchronized (queueLock) {
            QueryRequest request = null;
            if (pendingQueries.size() > 0) {
                request = pendingQueries.get(0);
                pendingQueries.remove(0);
            }
            return request;
        }
    }

    /**
     * Checks only running engines. An engine cancelled into finishedEngines no longer counts.
     */
    private boolean isQueryRunning(String action) {
        boolean queryRunning = false;
        for (QueryEngine engine : runningEngines) {
            if (engine.isQueryActionRunning(action)) {
                queryRunning = true;
                break;
            }
        }
        return queryRunning;
    }

    private void cancelRunningQuery(String action) {
        // Iterates over a copy so that removing from runningEngines inside the loop does not throw
        // ConcurrentModificationException.
        ArrayList<QueryEngine> engines = new ArrayList<QueryEngine>();
        engines.addAll(runningEngines);
        for (QueryEngine engine : engines) {
            if (engine.isQueryActionRunning(action)) {
                engine.cancelQuery();
                runningEngines.remove(engine);
                // Still counts toward the cap of four until removeQueryEngineFromArrayList is
                // called for it.
                finishedEngines.add(engine);
            }
        }
    }

    /**
     * On the first call, QueryPollTask runs immediately and then every 30 seconds. Later calls
     * only reset the retry count.
     */
    private void startRetryTimer() {
        retryCount = defaultRetryCount;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new QueryPollTask(this), 0, 30000);
        }
    }

    /**
     * Creates a client per call and shuts down its connection manager in finally, so connections
     * close even when execute or reading throws. The body is decoded as UTF-8.
     */
    public String httpGet(String url) throws IOException {
        String response = null;
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity entity = httpResponse.getEntity();
            response = EntityUtils.toString(entity, HTTP.UTF_8);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return response;
    }

    /**
     * Requests gzip and leaves decoding of the entity to HttpUtils.httpEntityToString.
     */
    public String httpGetForGzip(String url) throws IOException {
        String response = null;
        HttpGet httpget = new HttpGet(url);
        httpget.addHeader("Accept-Encoding", "gzip");
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        try {
            HttpResponse httpResponse = httpclient.execute(httpget);
            HttpEntity entity = httpResponse.getEntity();
            response = HttpUtils.httpEntityToString(entity);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return response;
    }

    /**
     * Sends the whole params string as one form field named "content", form-encoded in UTF-8.
     */
    public String httpPost(String url, String params) throws IOException {
        String response = null;
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("content", params));
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        try {
            HttpResponse httpResponse = httpclient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            response = HttpUtils.httpEntityToString(entity);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return response;
    }

    // Replaces each '?' in params, in order, with the URL-encoded value from param
    public String makeGetParams(String params, String[] param) {
        StringBuffer sb;
        if (!AppUtils.isEmpty(params) && param != null) {
            if (AppUtils.DEBUG)
                Log.i("QueryHelper", "makeGetParams params : " + params);
            sb = new StringBuffer(params);
            int index = sb.indexOf("?");
            int i = 0;
            while (index != -1 && i >= 0 && i < param.length) {
                if (AppUtils.DEBUG)
                    Log.i("QueryHelper", "makeGetParams index : " + index);
                sb.replace(index, index + 1, URLEncoder.encode(param[i]));
                i++;
                index = sb.indexOf("?");
                if (AppUtils.DEBUG)
                    Log.i("QueryHelper", "makeGetParams params : " + sb.toString());
            }
        } else {
            sb = new StringBuffer("");
        }
        return sb.toString();
    }

    /**
     * Overwrites a single fixed file on external storage with the string's bytes in the default
     * charset. A null string is skipped, and I/O errors are printed, not thrown.
     */
    public void writeStringToFile(final String string) {
        if (string != null) {
            File file = new File("/sdcard/.query");
            // The old file is deleted first, so createNewFile normally succeeds and the write
            // starts from an empty file.
            if (file.exists()) file.delete();
            FileOutputStream fos = null;
            try {
                if (file.createNewFile()) {
                    fos = new FileOutputStream(file);
                    fos.write(string.getBytes());
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns "" when the file is missing or reading fails.
     */
    public static String readStringFromFile() {
        String result = "";
        File file = new File("/sdcard/.query");
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] buffer = new byte[1024 * 1024];
                // A single read of at most one megabyte. The unused buffer stays zero-filled.
                fis.read(buffer);
                // trim removes those trailing zero characters, as well as any real leading or
                // trailing whitespace.
                result = new String(buffer).trim();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Post-decrement returns the value before lowering it: with 10 it returns 10 and leaves 9.
     */
    public static int decrementRetryCount(QueryHelper self) {
        return self.retryCount--;
    }

    /**
     * These static methods take the instance as an argument so that other classes can read and set
     * this service's private state and call its private methods.
     */
    public static HashMap getSharedParams() {
        return sharedParams;
    }

    public static Timer getTimer(QueryHelper self) {
        return self.timer;
    }

    public static ArrayList getRunningEngines(QueryHelper self) {
        return self.runningEngines;
    }

    public static ArrayList getFinishedEngines(QueryHelper self) {
        return self.finishedEngines;
    }

    public static String getAppName(QueryHelper self) {
        return self.appName;
    }

    public static HashMap getApiPaths() {
        return apiPaths;
    }

    public static String getServerStatsParam() {
        return serverStatsParam;
    }

    public static int getRetryCount(QueryHelper self) {
        return self.retryCount;
    }

    public static void cancelRunningQueries(QueryHelper self, String action) {
        self.cancelRunningQuery(action);
    }

    public static void enqueueQueryFor(QueryHelper self, String action, String URL,
                                       String serialNum) {
        self.enqueueQuery(action, URL, serialNum);
    }

    public static boolean hasRunningQuery(QueryHelper self, String action) {
        return self.isQueryRunning(action);
    }

    /**
     * Returns the timer passed in, not the previous one.
     */
    public static Timer setTimer(QueryHelper self, Timer timer) {
        self.timer = timer;
        return timer;
    }

    public static String getSiteRootUrl() {
        return siteRootUrl;
    }

}
