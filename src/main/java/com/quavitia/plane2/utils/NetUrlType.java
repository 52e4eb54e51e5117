package com.quavitia.plane2.utils;

/**
 * toString returns the constant's own name, which getUrlType feeds back to valueOf.
 */
public enum NetUrlType {
    MAIN("MAIN"),
    CASHIER("CASHIER");
    private String url;

    private NetUrlType(String name) {
        url = name;
    }

    @Override
    public String toString() {
        return url;
    }
}
