/*
 * Serializable label holding a key, a text and a hint; key and hint have getters and setters,
 * while text has only a setter.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class LabelInfo implements Serializable {

    private String key;
    private String text;
    private String hint;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
