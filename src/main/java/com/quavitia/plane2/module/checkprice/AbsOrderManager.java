package com.quavitia.plane2.module.checkprice;

/**
 * An order being booked through the price checks: submit sends it on, clearOrder drops it.
 */
public abstract class AbsOrderManager {

    public abstract void clearOrder();

    public abstract void submit();
}
