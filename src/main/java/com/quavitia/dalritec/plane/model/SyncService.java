package com.quavitia.dalritec.plane.model;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import unnamed.RemoteEngine;
import unnamed.SyncBinder;
import unnamed.SyncTask;
import unnamed.SyncBinderImpl;
import unnamed.EngineConnection;
import unnamed.StatusReceiver;
import unnamed.AppUtils;

public class SyncService extends Service {

    private RemoteEngine remoteEngine;
    private static boolean engineBound = false;
    private SyncBinder binder = new SyncBinderImpl(this);
    private StatusReceiver statusReceiver;
    private ServiceConnection connection = new EngineConnection(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        statusReceiver = new StatusReceiver(this, null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("query_status_start");
        intentFilter.addAction("query_status_end");
        intentFilter.addAction("query_status_error");
        registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppUtils.DEBUG) Log.i("SyncService", "On Start");
        if (remoteEngine == null) {
            startService(new Intent("com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaPlane"));
            Intent bindIntent = new Intent("com.quavitia.dalritec.plane.model.QueryHelper.QuavitiaPlane");
            bindService(bindIntent, connection, Service.BIND_AUTO_CREATE);
        } else {
            startSync();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
        if (remoteEngine != null) {
            unbindService(connection);
        }
        if (AppUtils.DEBUG) Log.i("SyncService", "On Destroy");
    }

    private void startSync() {
        new Thread(new SyncTask(this)).start();
    }

    public static RemoteEngine getRemoteEngine(SyncService self) {
        return self.remoteEngine;
    }

    public static boolean isEngineBound() {
        return engineBound;
    }

    public static boolean setEngineBound(boolean bound) {
        engineBound = bound;
        return bound;
    }

    public static RemoteEngine setRemoteEngine(SyncService self, RemoteEngine engine) {
        self.remoteEngine = engine;
        return engine;
    }

    public static void triggerSync(SyncService self) {
        self.startSync();
    }

}
