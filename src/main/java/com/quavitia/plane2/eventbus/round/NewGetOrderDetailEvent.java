package com.quavitia.plane2.eventbus.round;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;

/**
 *
 * 往返机票订单详情获取事件
 *
 */
public class NewGetOrderDetailEvent extends BaseResponseBean<PlaneRoundOrderDetail> {
}
