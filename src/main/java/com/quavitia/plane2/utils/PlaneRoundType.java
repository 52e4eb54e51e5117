/*
 * Marks a flight leg as outbound or return, and toString returns each constant's label, which
 * equals its name.
 */
package com.quavitia.plane2.utils;

/**
 * 机票的往返类型
 */
public enum PlaneRoundType {

    FORWARD("FORWARD"),
    BACKWARD("BACKWARD");
    private String roundType;


    private PlaneRoundType(String type) {
        roundType = type;
    }

    @Override
    public String toString() {
        return roundType;
    }


}
