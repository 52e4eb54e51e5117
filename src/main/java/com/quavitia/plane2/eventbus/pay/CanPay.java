/*
 * Package-private payload holding the canpay string that GetSiteInfoEvent.canPay() compares with
 * "1".
 */
package com.quavitia.plane2.eventbus.pay;

/**
 * 是否可以支付
 */
class CanPay {
    private String canpay;

    public String getCanpay() {
        return canpay;
    }

    public void setCanpay(String canpay) {
        this.canpay = canpay;
    }
}
