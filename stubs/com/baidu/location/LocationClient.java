/*
 * Stand-in for Baidu's location client (served by no registry): there is no Baidu location
 * service, so it starts and stops but never delivers a fix to its listeners.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
    }

    public void setAK(String key) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** No fix can be had: answers as the SDK does when the client can't ask for one. */
    public int requestLocation() {
        return 1;
    }
}
