package com.quavitia.plane2.module.checkprice.round;

import com.quavitia.plane2.module.checkprice.single.PlaneSingle3StPriceCheckExecute;

/**
 * 往返三次验价（支付渠道验价）
 */
public class PlaneRound3StPriceCheckExecute extends PlaneSingle3StPriceCheckExecute {

}
