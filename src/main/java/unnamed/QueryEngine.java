/*
 * start() runs on the caller's thread: it clears the action's old answer, broadcasts the start and
 * spawns a worker thread. run() makes the HTTP call on that thread and posts finish() to the main
 * looper. As a result, storing the answer, the end or error broadcast, and removal from the
 * helper's engine list all happen on the main thread. lastResults is static, shared by all engines
 * and guarded by synchronizing on the map itself.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavitia.dalritec.plane.model.QueryHelper;

import java.util.HashMap;

/**
 * Runs one query on its own thread and tells the app through broadcasts: query_status_start,
 * then query_status_end (extras query_action, query_data) or query_status_error. A cancelled
 * query sends nothing more. The last answer of each action is kept for the binder to read.
 */
public class QueryEngine implements Runnable {

    /**
     * One entry per action across all engines; a newer query of the same action removes the entry
     * at its start and overwrites it on success.
     */
    private static final HashMap<String, String> lastResults = new HashMap<String, String>();

    private final QueryHelper helper;
    private final QueryRequest request;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by start() and finish(); volatile so any thread calling isQueryActionRunning sees
     * the latest write.
     */
    private volatile boolean running = false;

    public QueryEngine(QueryHelper helper, QueryRequest request) {
        this.helper = helper;
        this.request = request;
    }

    public static String getLastResult(String action) {
        synchronized (lastResults) {
            return lastResults.get(action);
        }
    }

    public void start() {
        running = true;
        synchronized (lastResults) {
            // Removed before the new query runs, so getLastResult returns null in the meantime
            // instead of a stale answer.
            lastResults.remove(request.getAction());
        }
        broadcast("query_status_start", null);
        new Thread(this, "QueryEngine-" + request.getAction()).start();
    }

    @Override
    public void run() {
        String result = null;
        boolean ok = false;
        try {
            String url = request.getUrl();
            if (AppUtils.DEBUG) Log.i("QueryEngine", "url = " + url);
            // A null answer counts as a failure, just like an exception.
            result = request.isPost() ? helper.httpPost(url, request.getBody()) : helper.httpGetForGzip(url);
            ok = result != null;
        } catch (Exception e) {
            if (AppUtils.DEBUG) Log.i("QueryEngine", "query failed: " + e);
        }
        final String data = result;
        final boolean success = ok;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(success, data);
            }
        });
    }

    private void finish(boolean success, String data) {
        running = false;
        // A cancelled query neither stores nor broadcasts its answer, but it is still removed from
        // the helper below.
        if (!request.isCanceled()) {
            if (success) {
                synchronized (lastResults) {
                    lastResults.put(request.getAction(), data);
                }
                broadcast("query_status_end", data);
            } else {
                broadcast("query_status_error", null);
            }
        }
        helper.removeQueryEngineFromArrayList(this);
    }

    private void broadcast(String status, String data) {
        Intent intent = new Intent(status);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(helper.getPackageName());
        intent.putExtra("query_action", request.getAction());
        if (data != null) {
            intent.putExtra("query_data", data);
        }
        helper.sendBroadcast(intent);
    }

    public boolean isQueryActionRunning(String action) {
        // Example: after cancelQuery(), this returns false for the action even while the HTTP call
        // is still in flight.
        return running && !request.isCanceled() && request.getAction().equals(action);
    }

    /** Cancels the query: its answer, if one still comes, is dropped. */
    public void cancelQuery() {
        request.cancel();
    }
}
