/*
 * Stand-in for Alipay's PayTask (the served Alipay SDK AAR has no pay(String)): pay is a
 * billing service that can't be had here, so every order answers unpaid (status 6001, the
 * payment not completed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String UNPAID = "resultStatus={6001};memo={支付未完成};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return UNPAID;
    }
}
