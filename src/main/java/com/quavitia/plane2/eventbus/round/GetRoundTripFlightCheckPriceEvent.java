package com.quavitia.plane2.eventbus.round;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.round.PlaneRound1stCheckPrice;

/**
 *
 * 获取往返航班列表第一段航班价格事件
 *
 */
public class GetRoundTripFlightCheckPriceEvent extends BaseResponseBean<PlaneRound1stCheckPrice> {
}
