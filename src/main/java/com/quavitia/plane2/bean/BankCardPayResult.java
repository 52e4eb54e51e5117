/*
 * A Serializable holder of a single int order amount, read and written through its getter and
 * setter.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;

/**
 * Answer of a bank card payorder.
 */
public class BankCardPayResult implements Serializable {
    private int orderAmount;

    public int getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(int orderAmount) {
        this.orderAmount = orderAmount;
    }
}
