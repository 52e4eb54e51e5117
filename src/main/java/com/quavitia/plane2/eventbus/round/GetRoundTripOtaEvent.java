package com.quavitia.plane2.eventbus.round;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.round.RoundOTABean;

import java.util.ArrayList;

/**
 *
 * 往返获取ota报价事件
 *
 */
public class GetRoundTripOtaEvent extends BaseResponseBean<ArrayList<RoundOTABean>> {
}
