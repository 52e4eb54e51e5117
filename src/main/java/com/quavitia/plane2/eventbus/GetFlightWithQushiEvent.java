package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PriceTrendArr;

/**
 * 获取航班走势图
 */
public class GetFlightWithQushiEvent extends BaseResponseBean<PriceTrendArr>   {

}
