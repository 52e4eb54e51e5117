/*
 * Holds display options: a tip flag, default true, and a refresh mode, default none (-1).
 */
package com.quavitia.framework.utils.http;

public class ConfigParam {
    public static final int REFRESH_MODE_PULL_DOWN = 0;
    public static final int REFRESH_MODE_PULL_UP = 1;
    public static final int REFRESH_MODE_NONE = -1;
    public boolean showTip = true;
    public int refreshMode = REFRESH_MODE_NONE;

    public ConfigParam() {
    }

    public ConfigParam(Boolean showTip) {
        // A null argument throws NullPointerException when it is unboxed.
        this.showTip = showTip;
    }
}
