/*
 * Serializable text holder with name, title and summary strings; name and title have getters and
 * setters, while summary can only be set.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class TextInfo implements Serializable {

    private String name;
    private String title;

    private String summary;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
