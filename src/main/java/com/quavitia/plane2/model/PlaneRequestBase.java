/*
 * Common base for flight requests, storing an int type code that subclasses set from the
 * RequestTypes constants; the type has a setter only.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public abstract class PlaneRequestBase implements Serializable {
    public static class RequestTypes {
        public static int TYPE_ONE_WAY = 1;
        public static int TYPE_ROUND_TRIP = 2;
        public static int SEARCH_ONE_WAY = 101;
        public static int SEARCH_ROUND_TRIP = 102;
    }

    private int type;

    public void setType(int type) {
        this.type = type;
    }

}
