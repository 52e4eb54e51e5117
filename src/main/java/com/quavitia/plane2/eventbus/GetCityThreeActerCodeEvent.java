package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PlaneCity2;

import java.util.List;

/**
 * 此事件可获得三字码 模糊查城市
 */
public class GetCityThreeActerCodeEvent extends BaseResponseBean<List<PlaneCity2>> {

}
