/*
 * Event that carries one pay channel type, set by the sender before posting; it stays null until
 * setCurrChannelType is called, so receivers must expect null.
 */
package com.quavitia.plane2.eventbus.pay;

import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

/**
 *
 * 收银台 订单提交通知
 *
 */
public class CashierSubmitEvent {

    private PlanePayChannelFragment.PayChannelType currChannelType;

    public PlanePayChannelFragment.PayChannelType getCurrChannelType() {
        return currChannelType;
    }

    public void setCurrChannelType(PlanePayChannelFragment.PayChannelType currChannelType) {
        this.currChannelType = currChannelType;
    }
}
