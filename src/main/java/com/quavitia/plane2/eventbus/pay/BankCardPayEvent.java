/*
 * Response event for a payment: a BaseResponseBean carrying a BankCardPayResult, plus three int
 * code constants that receivers can compare a response code against.
 */
package com.quavitia.plane2.eventbus.pay;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.BankCardPayResult;

/**
 *
 * 储蓄卡点击支付响应
 */
public class BankCardPayEvent extends BaseResponseBean<BankCardPayResult> {
    public static final int RESPONSE_OK = 10000;
    public static final int PRICE_CHANGE= 930007;
    public static final int ORDER_CANCEL = 930005;
}
