package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.JDOpenBean;

/**
 * 支付状态接口
 */
public class JDOpenEvent extends BaseResponseBean<JDOpenBean>{

}
