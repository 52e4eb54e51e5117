package com.quavitia.plane2.eventbus.round;

import java.util.Date;

/**
 * Posted by the round-trip list header when the go and back dates change.
 */
public class RoundSelectDateChangeEvent {
    private Date goDate;
    private Date backDate;

    public Date getGoDate() {
        return goDate;
    }

    public void setGoDate(Date goDate) {
        this.goDate = goDate;
    }

    public Date getBackDate() {
        return backDate;
    }

    public void setBackDate(Date backDate) {
        this.backDate = backDate;
    }
}
