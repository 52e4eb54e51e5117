/*
 * Response event for an SMS captcha: a BaseResponseBean carrying an SmsResult, with the same three
 * int code constants as BankCardPayEvent for comparing response codes.
 */
package com.quavitia.plane2.eventbus.pay;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.SmsResult;

/**
 *
 * 储蓄卡获取验证码响应
 */
public class GetSmsCaptchaEvent extends BaseResponseBean<SmsResult> {
    public static final int RESPONSE_OK = 10000;
    public static final int PRICE_CHANGE= 930007;
    public static final int ORDER_CANCEL = 930005;
}
