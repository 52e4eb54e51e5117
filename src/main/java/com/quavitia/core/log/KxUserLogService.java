/*
 * Keeps a NetStatusManager registered for connectivity-change broadcasts for as long as the
 * service exists. It registers in onCreate and unregisters in onDestroy, so the receiver's
 * lifetime matches the service's. The listener installed here ignores every callback. onBind
 * returns null, so the service can only be started, not bound. Subclasses supply debug(), which
 * decides whether each start command is logged.
 */
package com.quavitia.core.log;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

public abstract class KxUserLogService extends Service {

    protected NetStatusManager netStatusManager = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        netStatusManager = new NetStatusManager();
        netStatusManager.setListener(new EmptyNetStatusListener());
        IntentFilter connFilter = new IntentFilter();
        // This string is the value of ConnectivityManager.CONNECTIVITY_ACTION, which
        // NetStatusManager checks before doing any work.
        connFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netStatusManager, connFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netStatusManager);
        netStatusManager = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(debug()) {
            Log.i("KxUserLogService", "========== Start Command ==========");
        }
        return super.onStartCommand(intent, flags, startId);
    }


    protected class EmptyNetStatusListener implements NetStatusListener {
        @Override
        public void onNetworkChanged(NetworkInfo.State state, int type) { }
    }


    protected abstract boolean debug();

}
