/*
 * A service that binds to the query helper service and runs a sync task once the helper is
 * available, then stores the infosync result. On start, while no remote engine is set, it starts
 * and binds the helper through an intent action limited to its own package. Once setRemoteEngine
 * has supplied the engine, each start runs SyncTask on a new thread. StatusReceiver listens to the
 * query status broadcasts, writes successful infosync data into the account store, and announces
 * the end of the sync.
 */
package com.quavitia.dalritec.plane.model;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import unnamed.IQueryHelper;
import unnamed.SyncBinder;
import unnamed.SyncTask;
import unnamed.SyncBinderImpl;
import unnamed.EngineConnection;
import unnamed.AppUtils;
import unnamed.AccountDao;
import unnamed.ApiResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncService extends Service {

    /**
     * Null until setRemoteEngine is called. While it is null, onStartCommand binds instead of
     * syncing.
     */
    private IQueryHelper remoteEngine;
    /**
     * Static, so it is shared by all instances. It changes only through setEngineBound.
     */
    private static boolean engineBound = false;
    private SyncBinder binder = new SyncBinderImpl(this);
    private StatusReceiver statusReceiver;
    private ServiceConnection connection = new EngineConnection(this);
    /**
     * Set when bindService is called, so onDestroy unbinds only after a real bind request. It is
     * cleared before unbinding.
     */
    private boolean bindRequested = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        statusReceiver = new StatusReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("query_status_start");
        intentFilter.addAction("query_status_end");
        intentFilter.addAction("query_status_error");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppUtils.DEBUG) Log.i("SyncService", "On Start");
        if (remoteEngine == null) {
            // Starting the service before binding keeps the helper running after this service
            // unbinds.
            startService(new Intent("com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaPlane").setPackage(getPackageName()));
            Intent bindIntent = new Intent("com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaPlane").setPackage(getPackageName());
            bindRequested = true;
            // BIND_AUTO_CREATE creates the helper if it is not already running.
            bindService(bindIntent, connection, Service.BIND_AUTO_CREATE);
        } else {
            startSync();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate.
        unregisterReceiver(statusReceiver);
        if (bindRequested) {
            bindRequested = false;
            unbindService(connection);
        }
        if (AppUtils.DEBUG) Log.i("SyncService", "On Destroy");
    }

    private void startSync() {
        new Thread(new SyncTask(this)).start();
    }

    public static IQueryHelper getRemoteEngine(SyncService self) {
        return self.remoteEngine;
    }

    public static boolean isEngineBound() {
        return engineBound;
    }

    public static boolean setEngineBound(boolean bound) {
        engineBound = bound;
        return bound;
    }

    public static IQueryHelper setRemoteEngine(SyncService self, IQueryHelper engine) {
        self.remoteEngine = engine;
        return engine;
    }

    public static void triggerSync(SyncService self) {
        self.startSync();
    }

    /**
     * Takes the infosync answer ({"apicode", "data" (also "items"): [{"type": "P"/"C", "data": a
     * record}], the account's records on the server) into the phone's records, then tells the screens that the
     * sync ended.
     */
    private static class StatusReceiver extends BroadcastReceiver {
        private final SyncService service;

        StatusReceiver(SyncService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to broadcasts whose query_action is infosync. Status broadcasts for
            // other actions are ignored.
            if (!"infosync".equals(intent.getStringExtra("query_action"))) {
                return;
            }
            String status = intent.getAction();
            if ("query_status_end".equals(status)) {
                ApiResult result = new ApiResult(intent.getStringExtra("query_data"));
                // Accounts are written only when the result reports success and a current owner
                // exists. The P and C records are replaced separately from the same array.
                if (result.isSuccess()) {
                    AccountDao dao = new AccountDao(service);
                    dao.open();
                    String owner = dao.getCurrentOwner();
                    if (!AppUtils.isEmpty(owner)) {
                        JSONArray items = result.getDataArray();
                        dao.replaceSyncedJSONBeans(owner, "P", list(items, "P"));
                        dao.replaceSyncedJSONBeans(owner, "C", list(items, "C"));
                    }
                    // Reached both when the owner is empty and after writing, but not if a call
                    // above throws.
                    dao.close();
                }
            }
            // The end broadcast goes out after both success and error, including an unsuccessful
            // result. A start status sends nothing.
            if ("query_status_end".equals(status) || "query_status_error".equals(status)) {
                service.sendBroadcast(new Intent("SyncService_END_Broadcast").setPackage(service.getPackageName()));
            }
        }

        /**
         * Keeps only objects whose type equals the given one and that hold a data object. For
         * example, [{"type":"P","data":{…}},{"type":"C"}] yields one record for "P" and none for
         * "C". A null array gives an empty list.
         */
        private static ArrayList<JSONObject> list(JSONArray array, String type) {
            ArrayList<JSONObject> items = new ArrayList<JSONObject>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null && type.equals(item.optString("type")) && item.optJSONObject("data") != null) {
                    items.add(item.optJSONObject("data"));
                }
            }
            return items;
        }
    }
}
