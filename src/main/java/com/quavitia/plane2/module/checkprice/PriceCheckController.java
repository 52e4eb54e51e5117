/*
 * Contract for one price-check stage: listeners, parameters, confirming with a pay channel, reset
 * and release, plus Observer updates.
 */
package com.quavitia.plane2.module.checkprice;

import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.Map;
import java.util.Observer;

public interface PriceCheckController extends Observer{
    public void reset() ;
    public void addListener(PriceCheckListener listener);
    public void confirmPay(PlanePayChannelFragment.PayChannelType channel);
    public void setParams(Map<String, Object> params);
    public void release();
}
