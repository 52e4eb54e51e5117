/*
 * Inherits all request and reply handling from SinglePayChannelPriceCheck and adds no members of
 * its own.
 */
package com.quavitia.plane2.module.checkprice.round;

import com.quavitia.plane2.module.checkprice.single.SinglePayChannelPriceCheck;

public class RoundPayChannelPriceCheck extends SinglePayChannelPriceCheck {

}
