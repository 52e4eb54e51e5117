package com.quavitia.plane2.eventbus.round;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.round.PlaneRound2stCheckPrice;

/**
 *
 * 第二段报价的事件响应
 *
 */
public class GetRoundOrderPriceCheckEvent extends BaseResponseBean<PlaneRound2stCheckPrice> {
}
