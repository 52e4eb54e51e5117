/*
 * Holds an integer code and an optional message; the one-argument constructor leaves message null,
 * and neither field can change after construction.
 */
package com.quavitia.plane2.commitOrder.event;

public class CodeMessage {
    public CodeMessage(int code) {
        this.code = code;
    }

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
