/*
 * Extends the afinal AjaxCallBack with empty loading, failure and success handlers, so subclasses
 * override only the events they need.
 */
package com.quavitia.framework.utils.http;

import net.tsz.afinal.http.AjaxCallBack;

public class RequestCallBack<T> extends AjaxCallBack<T> {
    public RequestCallBack() {
        super();
    }

    @Override
    public void onLoading(long count, long current) {
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }

    @Override
    public void onSuccess(T t) {
    }
}
