/*
 * Gives each price-check stage the same entry point, a single submit call that starts it.
 */
package com.quavitia.plane2.module.checkprice;

public interface ICheckPrice {
    void submit();
}
