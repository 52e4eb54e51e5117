/*
 * CodedEntry built from a name only, so its code stays null and equals never matches it; label and
 * note are write-only.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class LabeledEntry extends CodedEntry implements Serializable {

    private String label;
    private String note;
    public LabeledEntry(String name) {
        super(name);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
