/*
 * A Serializable holder of one broadcast: id, title, content, date and detail link as strings,
 * plus a seen flag.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;

/**
 * A broadcast of the message center.
 */
public class BroadcastMessage implements Serializable {
    private String id;
    private String title;
    private String content;
    private String date;
    private String detailUrl;
    /**
     * Starts false for a new object and changes only through setHadSee. Nothing here saves it
     * anywhere.
     */
    private boolean hadSee;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public boolean isHadSee() {
        return hadSee;
    }

    public void setHadSee(boolean hadSee) {
        this.hadSee = hadSee;
    }
}
