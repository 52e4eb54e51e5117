/*
 * Response event whose canPay() is true only when the payload's canpay string equals "1".
 */
package com.quavitia.plane2.eventbus.pay;

import com.quavitia.framework.bean.response.BaseResponseBean;

/**
 *
 * 获取站点支付信息的请求事件
 *
 */
public class GetSiteInfoEvent extends BaseResponseBean<CanPay> {

    public boolean canPay(){

        // Throws NullPointerException when getData() or its canpay is null.
        return getData().getCanpay().equals("1");
    }
}
