package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.Plane1stCheckPrice;

/**
 * 此查价接口是通过搜索中的参数 重新查价
 */
public class Plane1stCheckPriceEvent extends BaseResponseBean<Plane1stCheckPrice> {

}
