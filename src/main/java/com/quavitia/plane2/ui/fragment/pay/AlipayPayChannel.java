/*
 * Alipay payment option in the pay-channel list. It inflates its row, shows it and selects it by
 * default, which announces Alipay as the default channel over EventBus. querySupport keeps the
 * second-stage price check result taken from a map. When a cashier submit event names this
 * channel, that result is copied into third-stage request params with pay type alipay, a
 * pay-result-check event is posted for the order's trip type, and PriceCheckManager is asked to
 * confirm the price.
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

public class AlipayPayChannel extends BasePayChannel implements IPayChannel {

	public AlipayPayChannel(BaseFragment fragment) {
		this.fragment = fragment;
		// Set here because setChecked and the submit handler both compare or publish this type.
		channelType = PlanePayChannelFragment.PayChannelType.ALIPAY;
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
	public void initView(ViewGroup pay_channel_container) {
		super.initView(pay_channel_container);
		// The base class hides the row after inflating, so this channel makes it visible right
		// away.
		channelView.setVisibility(View.VISIBLE);
		// 默认选中该支付方式
		setChecked(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Unchecking posts nothing. Each check, including the default one in initView, tells
		// listeners this channel is the default.
		if (checked) {
			GetDefaultPayChannelEvent gdpce = new GetDefaultPayChannelEvent();
			gdpce.setDefaultPayChannel(channelType);
			EventBus.getDefault().post(gdpce);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The listener is attached to the whole row rather than only the checkbox, as the base
		// class does, so it needs initView to have run.
		getView().setOnClickListener(l);
	}

	@Override
	protected int getChannelViewId() {
		return R.id.channel_alipay;
	}

	@Override
	public void querySupport(Object object) {
		// Only a map with the key plane2stCheckPrice updates the stored result. Any other argument
		// leaves it unchanged.
		if (object instanceof Map<?, ?>) {
			plane2stCheckPrice = (Plane2stCheckPrice) ((Map<?, ?>) object).get("plane2stCheckPrice");
			if (plane2stCheckPrice == null) {
				return;
			}
		}
	}

	public void onEventMainThread(CashierSubmitEvent event) {
		// Submit events reach every registered channel, and only the one whose type matches acts.
		// querySupport must have stored a price result first, since every field is read from it.
		if (channelType == event.getCurrChannelType()) {
			// 调用支付
			Plane3stCheckPriceRequestParams params = new Plane3stCheckPriceRequestParams();
			params.setBackdm(plane2stCheckPrice.getBackdm());
			params.setOrderamount(plane2stCheckPrice.getOrderprice().getAmount() + "");
			params.setOrderrealamount(plane2stCheckPrice.getOrderprice().getRealamount() + "");
			params.setOrderid(plane2stCheckPrice.getOrderid());
			params.setOtamode(plane2stCheckPrice.getOtamode());
			params.setPaytype("alipay");
			params.setPnr(plane2stCheckPrice.getPnr());
			params.setPrice(plane2stCheckPrice.getPrice());
			params.setSessid(plane2stCheckPrice.getSessid());
			params.setSiteno(plane2stCheckPrice.getSiteno());
			params.setStaticdata(plane2stCheckPrice.getStaticdata());
			// The owning fragment must be a PlanePayChannelFragment, because its order type
			// selects the manager.
			TripType type = ((PlanePayChannelFragment) fragment).getOrderType();
			EventBus.getDefault().post(new PayResultStatusNeedCheckEvent(type));
			PriceCheckManager controller = PriceCheckManager.get(type, false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("plane3stCheckPriceRequest", params);
			// The params go under the key plane3stCheckPriceRequest for the third stage before
			// confirmPrice runs for this channel.
			controller.setParams(PriceCheckStage.THIRD, map);
			controller.confirmPrice(channelType);
		}
	}
}
