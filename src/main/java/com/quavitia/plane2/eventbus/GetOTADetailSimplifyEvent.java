package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.OTADetail;

/**
 * 获取 OTA 详情(简略信息）
 */
public class GetOTADetailSimplifyEvent extends
		BaseResponseBean<OTADetail> {

}
