/*
 * Callbacks a price check fires on start, result, message and success.
 */
package com.quavitia.plane2.module.checkprice;

public interface PriceCheckListener {
    public void onStart();
    public void onResult(Object params);

    public void onMessage(String message);

    public void onSuccess(Object data);
}
