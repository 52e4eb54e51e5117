package com.quavitia.plane2.module.checkprice;

/**
 * Callbacks of one step of a CheckPriceModuleController's price check.
 */
public interface ICheckPriceListener {

    void onCheckPriceStart();

    /** The price changed; obj is the new answer (the third step adds the server message). */
    void onCheckPriceChanged(Object obj);

    void onCheckPriceSuccess(Object obj);

    void onCheckPriceFailed(String msg);
}
