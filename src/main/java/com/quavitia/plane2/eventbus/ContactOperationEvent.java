package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PlaneContact2;

/**
 * 增加和修改和举报联系人 和 增加和修改乘机人
 */
public class ContactOperationEvent extends BaseResponseBean<PlaneContact2> {

}
