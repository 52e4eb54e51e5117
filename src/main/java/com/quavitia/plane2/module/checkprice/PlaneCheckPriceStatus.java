/*
 * Lists the states a price check can be in; each constant's toString returns a string equal to its
 * own name.
 */
package com.quavitia.plane2.module.checkprice;

public enum PlaneCheckPriceStatus {

    INIT("INIT"), START("START"), RUNNING("RUNNING"), SUCCESS("SUCCESS"), CHANGED("CHANGED"),FAILED("FAILED");

    private String status;

    private PlaneCheckPriceStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return this.status;
    }
}
