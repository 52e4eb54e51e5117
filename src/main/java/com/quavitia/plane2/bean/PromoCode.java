/*
 * Holds one promo code of the user with its title, scope, end time and status, all kept as the
 * reply's text with no parsing or checks.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;

/**
 * A promo code of the user (allPromoCodes).
 */
public class PromoCode implements Serializable {
    private String code;
    private String title;
    private String scope;
    /**
     * The end time as sent; nothing here parses it, so a caller must parse it before any
     * comparison.
     */
    private String endtime;
    /**
     * Text, not a number or enum, so compare it as a string.
     */
    private String status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
