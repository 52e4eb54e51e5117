package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;

/**
 * Reply to Setorderdelivery (reimbursement voucher delivery of an order).
 */
public class SetorderdeliveryEvent extends BaseResponseBean<Object> {

}
