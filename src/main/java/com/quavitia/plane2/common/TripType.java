/*
 * Kind of trip, one-way or round, whose toString gives its label, SINGLE or ROUND.
 */
package com.quavitia.plane2.common;

/**
 * 行程类型，单程/往返
 */
public enum TripType {
    /**
     * 单程
     */
    ONEWAY("SINGLE"),

    /**
     * 往返
     */
    ROUND("ROUND");

    private String label;

    private TripType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
