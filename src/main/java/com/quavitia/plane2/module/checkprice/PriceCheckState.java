/*
 * Lifecycle states of a price-check stage; toString returns a label identical to the constant
 * name.
 */
package com.quavitia.plane2.module.checkprice;

public enum PriceCheckState {
    INIT("INIT"),
    START("START"),
    RUNNING("RUNNING"),
    SUCCESS("SUCCESS"),
    CHANGED("CHANGED"),
    FAILED("FAILED");
    private String label;
    private PriceCheckState(String label){
        this.label=label;
    }

    @Override
    public String toString() {
        return label;
    }
}
