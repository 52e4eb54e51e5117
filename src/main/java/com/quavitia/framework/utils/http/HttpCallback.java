/*
 * Callback base whose onSuccess, onFailure and onLoading bodies are empty, so subclasses override
 * only the events they handle.
 */
package com.quavitia.framework.utils.http;

import net.tsz.afinal.http.AjaxCallBack;

public class HttpCallback<T> extends AjaxCallBack<T> {

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }

    @Override
    public void onLoading(long count, long current) {
    }
}
