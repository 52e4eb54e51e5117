/*
 * CodedEntry with both code and name whose level is always set to 1.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class LevelEntry extends CodedEntry implements Serializable {

    public LevelEntry(String code, String name) {
        super(code, name);
        setLevel(1);
    }
}
