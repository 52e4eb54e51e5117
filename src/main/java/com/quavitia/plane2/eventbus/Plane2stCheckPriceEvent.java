package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.Plane2stCheckPrice;

/**
 * 订单查价（第二次查价）的结果
 */
public class Plane2stCheckPriceEvent extends BaseResponseBean<Plane2stCheckPrice> {

}
