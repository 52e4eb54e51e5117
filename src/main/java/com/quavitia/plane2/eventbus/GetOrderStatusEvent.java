/*
 * Specializes BaseResponseBean with an OrderStatus as data; no members.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.OrderStatus;

public class GetOrderStatusEvent extends BaseResponseBean<OrderStatus> {

}
