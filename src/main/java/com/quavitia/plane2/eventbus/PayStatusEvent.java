package com.quavitia.plane2.eventbus;

/**
 * Outcome of a third-party payment: 1 paid, 2 failed or cancelled.
 */
public class PayStatusEvent {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
