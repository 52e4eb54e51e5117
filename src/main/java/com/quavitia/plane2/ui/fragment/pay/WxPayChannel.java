/*
 * Offers WeChat Pay, which is visible from inflation without any availability check. setParams
 * only stores the check price. On a CashierSubmitEvent for this channel, the check price is copied
 * into third-stage request params with paytype wechatpay, and a PayResultStatusNeedCheckEvent for
 * the fragment's trip type is posted. The PriceCheckManager for that trip type then receives the
 * params for the THIRD stage before confirmPrice runs.
 */
package com.quavitia.plane2.ui.fragment.pay;

import android.view.View;
import android.view.ViewGroup;

import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.pay.CashierSubmitEvent;
import com.quavitia.plane2.eventbus.pay.GetDefaultPayChannelEvent;
import com.quavitia.plane2.eventbus.pay.PayResultStatusNeedCheckEvent;
import com.quavitia.plane2.module.checkprice.PriceCheckManager;
import com.quavitia.plane2.module.checkprice.PriceCheckStage;
import com.quavitia.plane2.ui.fragment.BaseFragment;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class WxPayChannel extends PayChannelBase implements PayChannel {

    public WxPayChannel(BaseFragment fragment) {
        this.fragment = fragment;
        channelType = PlanePayChannelFragment.PayChannelType.WX_PAY;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pay_channel_wx;
    }

    @Override
    protected int getCheckBoxId() {
        return R.id.channel_wx_check;
    }

    @Override
    public void inflateView(ViewGroup parent) {
        super.inflateView(parent);
        // Overrides the GONE visibility set by the base class.
        root.setVisibility(View.VISIBLE);

        // Passing false posts no default-channel event, so inflating never claims the default.
        setChecked(false);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if(checked){
            GetDefaultPayChannelEvent getDefaultPayChannelEvent = new GetDefaultPayChannelEvent();
            getDefaultPayChannelEvent.setDefaultPayChannel(channelType);
            EventBus.getDefault().post(getDefaultPayChannelEvent);
        }
    }

    @Override
    public void setOnChannelClickListener(View.OnClickListener listener) {
        // The whole root row takes the click listener.
        getRootView().setOnClickListener(listener);
    }

    @Override
    protected int getRootId() {
        return R.id.channel_wx;
    }

    @Override
    public void setParams(Object params) {
        // Non-Map params are ignored and leave checkPrice unchanged.
        if(params instanceof Map){
            checkPrice = (Plane2stCheckPrice)((Map<String, Object>) params).get("plane2stCheckPrice");
            if(null == checkPrice){
                return;
            }
        }
    }

    public void onEventMainThread(CashierSubmitEvent cashierSubmitEvent){
        // checkPrice must have been set by setParams and fragment must be a
        // PlanePayChannelFragment, or this handler throws.
        if(channelType == cashierSubmitEvent.getCurrChannelType()){
            Plane3stCheckPriceRequestParams params3st = new Plane3stCheckPriceRequestParams();
            params3st.setBackdm(checkPrice.getBackdm());
            params3st.setOrderamount(checkPrice.getOrderprice().getAmount()+"");
            params3st.setOrderrealamount(checkPrice.getOrderprice().getRealamount()+"");
            params3st.setOrderid(checkPrice.getOrderid());
            params3st.setOtamode(checkPrice.getOtamode());
            params3st.setPaytype("wechatpay");
            params3st.setPnr(checkPrice.getPnr());
            params3st.setPrice(checkPrice.getPrice());
            params3st.setSessid(checkPrice.getSessid());
            params3st.setSiteno(checkPrice.getSiteno());
            params3st.setStaticdata(checkPrice.getStaticdata());

            // The trip type selects both the posted need-check event and the manager instance used
            // for the third stage.
            TripType tripType = ((PlanePayChannelFragment)fragment).getOrderType();
            EventBus.getDefault().post(new PayResultStatusNeedCheckEvent(tripType));
            final PriceCheckManager priceCheckManager2 = PriceCheckManager.get(tripType, false);
            Map<String, Object> stageParams2 = new HashMap<String, Object>();
            stageParams2.put("plane3stCheckPriceRequest", params3st);
            // The params are stored under THIRD before confirmPrice is called with this channel
            // type.
            priceCheckManager2.setParams(PriceCheckStage.THIRD, stageParams2);
            priceCheckManager2.confirmPrice(channelType);
        }
    }

}
