/*
 * Stand-in for Baidu's map engine manager (served by no registry): no map engine; init refuses
 * (no valid key can be checked), start/stop do nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return false;
    }

    public boolean start() {
        return false;
    }

    public boolean stop() {
        return false;
    }
}
