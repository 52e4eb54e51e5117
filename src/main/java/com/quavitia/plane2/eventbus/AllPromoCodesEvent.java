package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.PromoCode;

import java.util.ArrayList;

/**
 * 这用户所拥有的优惠码及优惠券的列表
 */
public class AllPromoCodesEvent extends BaseResponseBean<ArrayList<PromoCode>>{

}
