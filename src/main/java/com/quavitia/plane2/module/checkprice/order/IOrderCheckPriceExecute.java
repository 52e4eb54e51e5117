/*
 * Common contract for each price-check stage, started by calling execute.
 */
package com.quavitia.plane2.module.checkprice.order;

public interface IOrderCheckPriceExecute {
    public void execute();
}
