/*
 * A Serializable holder of four strings: content text, url, action and end time, each read and
 * written through plain accessors.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;

/**
 * 优惠提醒 (favournotify): a text shown on the search tab until endtime.
 */
public class FavourNotification implements Serializable {
    private String content;
    private String url;
    private String action;
    /**
     * Kept exactly as given. Nothing here parses it or compares it with the current time.
     */
    private String endtime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
