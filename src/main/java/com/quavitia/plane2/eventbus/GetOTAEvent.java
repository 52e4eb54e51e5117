package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.OTABean;

import java.util.ArrayList;

/**
 * 获取 OTA 列表
 */
public class GetOTAEvent extends BaseResponseBean<ArrayList<OTABean>> {

}
