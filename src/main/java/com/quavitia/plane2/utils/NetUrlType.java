/*
 * Names the two server roots a request can target, and toString returns the label.
 */
package com.quavitia.plane2.utils;

public enum NetUrlType {
    MAIN("MAIN"),
    CASHIER("CASHIER");
    private String label;

    private NetUrlType(String name) {
        label = name;
    }

    @Override
    public String toString() {
        return label;
    }
}
