/*
 * Event carrying the default pay channel type supplied by a sender; the field starts null, so
 * receivers must expect null when the sender never set it.
 */
package com.quavitia.plane2.eventbus.pay;

import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

/**
 *
 * 获取默认支付通道事件
 *
 */
public class GetDefaultPayChannelEvent {



    private PlanePayChannelFragment.PayChannelType defaultPayChannel;

    public PlanePayChannelFragment.PayChannelType getDefaultPayChannel() {
        return defaultPayChannel;
    }

    public void setDefaultPayChannel(PlanePayChannelFragment.PayChannelType defaultPayChannel) {
        this.defaultPayChannel = defaultPayChannel;
    }
}
