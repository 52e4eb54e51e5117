/*
 * Carries the reply to an SMS captcha request: the transaction id the captcha belongs to and the
 * order amount as a whole number.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;

/**
 * Answer of getsmscaptcha: the transaction the captcha belongs to.
 */
public class SmsResult implements Serializable {
    private String transactionId;
    /**
     * An int, so the reply must send a whole number here.
     */
    private int orderAmount;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(int orderAmount) {
        this.orderAmount = orderAmount;
    }
}
