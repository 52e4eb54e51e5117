/*
 * Event whose TripType is set once in the constructor and has no setter, for receivers to read
 * back as the order type.
 */
package com.quavitia.plane2.eventbus.pay;

import com.quavitia.plane2.common.TripType;

public class PayResultStatusNeedCheckEvent {
    private TripType orderType;

    public PayResultStatusNeedCheckEvent(TripType orderType) {
        this.orderType = orderType;
    }

    public TripType getOrderType() {
        return orderType;
    }
}
