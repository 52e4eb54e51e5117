package com.quavitia.plane2.eventbus.pay;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.CardInfo;

/**
 *
 * 获取银行卡信息响应事件
 *
 */
public class GetCardInfoEvent extends BaseResponseBean<CardInfo> {
}
