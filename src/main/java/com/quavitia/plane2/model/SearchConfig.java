/*
 * Serializable settings: an index starting at 0, a float threshold starting at 20.0, a contact and
 * a checked flag, plus InvoiceTypes, a shared static table from invoice type keys to display
 * names.
 */
package com.quavitia.plane2.model;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;

public class SearchConfig implements Serializable {

    private int index = 0;
    private float threshold = 20.0f;
    private ContactModel contact;
    public static class InvoiceTypes {
       /**
        * Public, static and mutable, so a put anywhere changes the table for every caller;
        * copyNames gives a separate map to edit.
        */
       public static ArrayMap<String, String> names = new ArrayMap<>();
        static {
            names.put("3", "行程单+保险发票");
            names.put("2", "行程单");
            names.put("1", "保险发票");
        }

        public static String nameOf(int key) {
            // Converts the int to its decimal string before lookup, so 2 finds "2" and any
            // unlisted key such as 4 gives 未知类型.
            return  names.containsKey(key+"") ? names.get(key+"") : "未知类型";
        }

        public static ArrayMap<String, String> copyNames() {
            ArrayMap<String, String> retval = new ArrayMap<>();
            for(String key : names.keySet() ) {
                retval.put(key, names.get(key));
            }
            return retval;
        }

    }

    private boolean checked;
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public ContactModel getContact() {
        return contact;
    }

    public void setContact(ContactModel contact) {
        this.contact = contact;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
