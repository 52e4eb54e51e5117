package com.quavitia.plane2.module.checkprice;

/**
 * Callbacks fired by the notify methods of AbstractPriceCheck. onStart2 carries no data.
 */
public interface PriceCheckListener {
    public void onStart2();
    public void onResult(Object params);

    public void onMessage(String message);

    public void onError(Object data);
}
