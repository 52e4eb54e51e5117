/*
 * Handles the Alipay row in the pay channel list. It inflates the row visible and already checked,
 * and each time it is checked it posts a GetDefaultPayChannelEvent that names ALIPAY. setParams
 * takes the Plane2stCheckPrice from the map that PlanePayChannelFragment.dispatchPayParams hands
 * to every channel. When a CashierSubmitEvent names ALIPAY, it builds third-stage price-check
 * params from that price, posts a PayResultStatusNeedCheckEvent for the trip type, and asks that
 * trip type's PriceCheckManager to confirm the price with this channel.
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
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment.PayChannelType;
import com.quavitia.dalritec.plane.R;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class AlipayChannelFragment extends PayChannelBase implements PayChannel {

	/**
	 * The owning fragment must be a PlanePayChannelFragment, because the submit handler casts it
	 * to that type to read the trip type.
	 */
	public AlipayChannelFragment(BaseFragment baseFragment) {
		fragment = baseFragment;
		channelType = PayChannelType.ALIPAY;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_plane_pay_channel_alipay;
	}

	@Override
	protected int getCheckBoxId() {
		return R.id.channel_alipay_check;
	}

	@Override
	public void inflateView(ViewGroup channelLayout) {
		super.inflateView(channelLayout);
		root.setVisibility(View.VISIBLE);
		// Checking the row on inflate makes Alipay the starting choice and also posts the
		// default-channel event.
		setChecked(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		
		// Unchecking posts nothing; only the checked state announces this channel as the default.
		if(checked){
			GetDefaultPayChannelEvent channelEvent = new GetDefaultPayChannelEvent();
			channelEvent.setDefaultPayChannel(channelType);
			EventBus.getDefault().post(channelEvent);
		}
	}
	
	@Override
	public void setOnChannelClickListener(View.OnClickListener listener) {
		getRootView().setOnClickListener(listener);
	}

	@Override
	protected int getRootId() {
		return R.id.channel_alipay;
	}

	@Override
	public void setParams(Object params) {
		if (params instanceof Map) {
			// The key matches the one dispatchPayParams puts into the map. Params that are not a
			// Map are ignored, and checkPrice keeps its previous value.
			checkPrice = (Plane2stCheckPrice) ((Map) params).get("plane2stCheckPrice");
			if (checkPrice == null) {
			}
		}
	}

	public void onEventMainThread(CashierSubmitEvent channelEvent) {
		PayChannelType currChannelType = channelEvent.getCurrChannelType();
		// Every channel receives the same submit event, and each acts only when the event names
		// its own type.
		if (channelType == currChannelType) {
			// 调用第三方下单请求参数
			Plane3stCheckPriceRequestParams plane3stParams = new Plane3stCheckPriceRequestParams();
			// setParams must have supplied checkPrice before submit. The amounts are converted to
			// strings by concatenating them with "".
			plane3stParams.setBackdm(checkPrice.getBackdm());
			plane3stParams.setOrderamount(checkPrice.getOrderprice().getAmount() + "");
			plane3stParams.setOrderrealamount(checkPrice.getOrderprice().getRealamount() + "");
			plane3stParams.setOrderid(checkPrice.getOrderid());
			plane3stParams.setOtamode(checkPrice.getOtamode());
			plane3stParams.setPaytype("alipay");
			plane3stParams.setPnr(checkPrice.getPnr());
			plane3stParams.setPrice(checkPrice.getPrice());
			plane3stParams.setSessid(checkPrice.getSessid());
			plane3stParams.setSiteno(checkPrice.getSiteno());
			plane3stParams.setStaticdata(checkPrice.getStaticdata());

			// trigger pay booking check task
			PlanePayChannelFragment channelFragment = (PlanePayChannelFragment) fragment;
			TripType tripType = channelFragment.getOrderType();
			// The status-check request is posted before the price confirmation starts.
			EventBus.getDefault().post(new PayResultStatusNeedCheckEvent(tripType));
			
			//获取价格类,设置支付参数
			PriceCheckManager priceManager = PriceCheckManager.get(tripType, false);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("plane3stCheckPriceRequest", plane3stParams);
			// The params are stored under the THIRD stage, keyed as plane3stCheckPriceRequest,
			// before confirmPrice runs.
			priceManager.setParams(PriceCheckStage.THIRD, params);
			priceManager.confirmPrice(channelType);
		}
	}
}
