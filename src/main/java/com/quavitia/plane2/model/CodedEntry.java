/*
 * Serializable base for named entries with an optional code and a level; equals compares by code
 * alone, so entries built with only a name never equal anything.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public abstract class CodedEntry implements Serializable {

    private String code;
    private String name;
    private int level;

    public CodedEntry(String name) {
        this.name = name;
    }

    public CodedEntry(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if(o != null && o instanceof CodedEntry) {
            CodedEntry other = (CodedEntry)o;
            // Both codes must be non-null, so an entry with a null code is not even equal to
            // itself.
            isEqual = getCode() != null && other.getCode() != null && other.getCode().equals(getCode());
        }
        return isEqual;
    }
}
