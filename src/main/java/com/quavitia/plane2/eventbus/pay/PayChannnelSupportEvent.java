/*
 * Event pairing a pay channel type with a support flag; the flag defaults to false, so a receiver
 * treats the channel as unsupported unless the sender calls setSupport(true).
 */
package com.quavitia.plane2.eventbus.pay;

import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

/**
 *
 * 支付通道是否支持的事件
 *
 */
public class PayChannnelSupportEvent {
    private PlanePayChannelFragment.PayChannelType payChannelType;
    private boolean isSupport = false;

    public PlanePayChannelFragment.PayChannelType getPayChannelType() {
        return payChannelType;
    }

    public void setPayChannelType(PlanePayChannelFragment.PayChannelType payChannelType) {
        this.payChannelType = payChannelType;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public void setSupport(boolean support) {
        isSupport = support;
    }
}
