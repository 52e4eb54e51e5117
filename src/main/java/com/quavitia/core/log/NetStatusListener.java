/*
 * Receives a network's state and type from NetStatusManager.
 */
package com.quavitia.core.log;

import android.net.NetworkInfo;

public interface NetStatusListener {
    public void onNetworkChanged(NetworkInfo.State state, int type);
}
