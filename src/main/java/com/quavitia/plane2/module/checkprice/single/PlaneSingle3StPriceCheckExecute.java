/*
 * Runs the pay-channel price check, which the round-trip subclass also inherits. setData stores
 * prebuilt request params from the "plane3stCheckPriceRequest" entry, and checkPrice posts them as
 * JSON in the "content" field to paychannelpricecheck. The same endpoint is called for every
 * channel, but the reply event class is Plane3stAliPayCheckPriceEvent or Plane3stWXCheckPriceEvent
 * depending on the channel passed in. onEventMainThread uses that subclass to pair a successful
 * result with its channel.
 */
package com.quavitia.plane2.module.checkprice.single;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane3stCheckPrice;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.eventbus.Plane3stAliPayCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane3stWXCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.BasePriceCheckExecuteModule;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 三次验价（支付渠道验价）
 */
public class PlaneSingle3StPriceCheckExecute extends BasePriceCheckExecuteModule<Plane3stCheckPrice> {

	private Plane3stCheckPriceRequestParams plane3StCheckPriceRequestParams;

	public void onEventMainThread(Plane3stCheckPriceEvent event) {
		unRegisterFromBus();
		// Stays null for an event that is neither subclass, and success is then reported with the
		// bare result.
		PlanePayChannelFragment.PayChannelType channelType = null;
		if (event instanceof Plane3stWXCheckPriceEvent) {
			channelType = PlanePayChannelFragment.PayChannelType.WX_PAY;
		} else if (event instanceof Plane3stAliPayCheckPriceEvent) {
			channelType = PlanePayChannelFragment.PayChannelType.ALIPAY;
		}
		switch (event.getApiCode()) {
			case 10000:
				checkPriceStatus = PlaneCheckPriceStatus.SUCCESS;
				checkPriceResult = event.getData();
				if (channelType != null) {
					onCheckPriceSuccess(new Pair<PlanePayChannelFragment.PayChannelType, Plane3stCheckPrice>(channelType, checkPriceResult));
				} else {
					onCheckPriceSuccess(checkPriceResult);
				}
				break;
			case 50001:
				checkPriceStatus = PlaneCheckPriceStatus.CHANGED;
				checkPriceResult = event.getData();
				// A changed result is wrapped in a map holding both the result and the server
				// message, unlike the first and second checks, which pass the result alone.
				Map<String, Object> checkResultDataMap = new HashMap<String, Object>();
				checkResultDataMap.put("plane3stCheckPriceResult", checkPriceResult);
				checkResultDataMap.put("plane3stCheckPriceResultChangeMsg", event.getMsg());
				onCheckPriceChanged(checkResultDataMap);
				break;
			default:
				checkPriceStatus = PlaneCheckPriceStatus.FAILED;
				String msg = event.getMsg();
				if (msg == null || msg.isEmpty()) {
					msg = "三次验价失败";
				}
				checkPriceErrMsg = msg;
				onCheckPriceFailed(checkPriceErrMsg);
				break;
		}
	}

	/**
	 * Unlike the other checks, this one neither sets status START nor calls onCheckPriceStart.
	 */
	@Override
	public void checkPrice(PlanePayChannelFragment.PayChannelType payChannelType) {
		registerToBus();
		String content = new Gson().toJson(plane3StCheckPriceRequestParams, new TypeToken<Plane3stCheckPriceRequestParams>() {
		}.getType());
		Map<String, String> mapEntity = new HashMap<String, String>();
		mapEntity.put("content", content);
		// 根据支付渠道区分验到不同的event
		if (payChannelType.ordinal() == PlanePayChannelFragment.PayChannelType.ALIPAY.ordinal()) {
			HttpExecutor.getInstance().postFormParams(UIUtils.getContext(), "paychannelpricecheck", null,
					mapEntity, Plane3stAliPayCheckPriceEvent.class, null, this);
		} else {
			HttpExecutor.getInstance().postFormParams(UIUtils.getContext(), "paychannelpricecheck", null,
					mapEntity, Plane3stWXCheckPriceEvent.class, null, this);
		}
	}

	@Override
	public void setData(Map<String, Object> dataMap) {
		this.plane3StCheckPriceRequestParams = (Plane3stCheckPriceRequestParams) dataMap
				.get("plane3stCheckPriceRequest");
	}

}
