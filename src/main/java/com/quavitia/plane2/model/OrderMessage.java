/*
 * Serializable holder for a single message string, null until setMessage is called.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class OrderMessage implements Serializable {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
