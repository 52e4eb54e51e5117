/*
 * Per-request options read by HttpExecutor: showTip defaults to true and is copied onto events and
 * beans, and refreshMode defaults to REFRESH_MODE_NONE (-1).
 */
package com.quavitia.framework.utils.http;

/**
 * 刷新模式: 列表上拉or下拉
 * showTip : 是否显示提示
 */
public class RequestConfig {
    public int refreshMode = REFRESH_MODE_NONE;
    public boolean showTip = true;

    public RequestConfig() {
    }

    /**
     * Passing null throws NullPointerException when it is unboxed.
     */
    public RequestConfig(Boolean showTip) {
        this.showTip = showTip;
    }

    // 下拉
    public static final int REFRESH_MODE_PULL_DOWN = 0;
    // 上拉
    public static final int REFRESH_MODE_PULL_UP = REFRESH_MODE_PULL_DOWN + 1;
    // 无刷新
    public static final int REFRESH_MODE_NONE = -1;

}
