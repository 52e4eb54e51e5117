/*
 * A Serializable holder of one pushed message: id, title, description, url, action, push date and
 * push time as strings, plus a seen flag.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;

/**
 * A pushed message of the message center (getpushmessagelist).
 */
public class Message implements Serializable {
    private String id;
    private String title;
    private String description;
    private String url;
    private String action;
    /**
     * Date and time are two separate, unparsed strings. Joining or sorting by them is left to
     * callers.
     */
    private String pushdate;
    private String pushtime;
    /**
     * Defaults to false and changes only through setHadSee. Nothing in this class stores it or
     * reads it back.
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getPushdate() {
        return pushdate;
    }

    public void setPushdate(String pushdate) {
        this.pushdate = pushdate;
    }

    public String getPushtime() {
        return pushtime;
    }

    public void setPushtime(String pushtime) {
        this.pushtime = pushtime;
    }

    public boolean isHadSee() {
        return hadSee;
    }

    public void setHadSee(boolean hadSee) {
        this.hadSee = hadSee;
    }
}
