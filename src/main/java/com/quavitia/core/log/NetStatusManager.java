/*
 * On each connectivity broadcast, walks every network that ConnectivityManager reports and logs
 * its state and type name. It calls the listener only for connected Wi-Fi networks. Broadcasts
 * with any other action are ignored. With no listener set, only the logging happens. Whichever
 * listener setListener stored last receives the callbacks.
 */
package com.quavitia.core.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetStatusManager extends BroadcastReceiver {

    private NetStatusListener listener = null;


    public void setListener(NetStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connMgr.getAllNetworkInfo();
            for (NetworkInfo ni : info) {
                NetworkInfo.State state = ni.getState();
                int type = ni.getType();
                String typeName = ni.getTypeName();
                Log.i("NetStatusManager", "State = " + state);
                Log.i("NetStatusManager", "State Name = " + typeName);
                // Networks that are disconnected, connecting or not Wi-Fi are only logged, so the
                // listener never sees a disconnect.
                if(state == NetworkInfo.State.CONNECTED && type == ConnectivityManager.TYPE_WIFI){
                    if(listener != null) {
                        listener.onNetworkChanged(state, type);
                    }
                }
            }
        }
    }

}
