/*
 * Runs the first price check for a round trip. checkPrice sends a GET to roundtripflightpricecheck
 * that carries only the OTA sign, and onEventMainThread turns the reply event's api code into a
 * status plus either a result or an error message, then calls the matching base callback. setData
 * must run before checkPrice, because checkPrice reads otaModel, which setData fills from the
 * "ota" entry and clear resets to null.
 */
package com.quavitia.plane2.module.checkprice.round;

import android.text.TextUtils;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.round.PlaneRound1stCheckPrice;
import com.quavitia.plane2.eventbus.round.GetRoundTripFlightCheckPriceEvent;
import com.quavitia.plane2.model.OTAModel;
import com.quavitia.plane2.module.checkprice.BasePriceCheckExecuteModule;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 往返一次验价
 */
public class PlaneRound1StPriceCheckExecute extends BasePriceCheckExecuteModule<PlaneRound1stCheckPrice> {

	/**
	 * Source of the otasign parameter; it stays null until setData runs.
	 */
	private OTAModel otaModel;

	@Override
	public void checkPrice(PlanePayChannelFragment.PayChannelType payChannelType) {
		// Registered before the request is issued so the reply event can reach onEventMainThread.
		registerToBus();
		checkPriceStatus = PlaneCheckPriceStatus.START;
		onCheckPriceStart();
		Map<String, String> requestParams = new HashMap<String, String>();
		setRequestParam(requestParams, "otasign", otaModel.getSign());
		HttpExecutor.getInstance().getRequest(UIUtils.getContext(), "roundtripflightpricecheck",
				requestParams, GetRoundTripFlightCheckPriceEvent.class, null, this);

	}

	public void onEventMainThread(GetRoundTripFlightCheckPriceEvent event) {
		// Unregistering first means only one reply is handled for each checkPrice call.
		unRegisterFromBus();
		switch (event.getApiCode()) {
			case 10000:
				checkPriceStatus = PlaneCheckPriceStatus.SUCCESS;
				checkPriceResult = event.getData();
				onCheckPriceSuccess(checkPriceResult);
				break;
			case 50001:
				checkPriceStatus = PlaneCheckPriceStatus.CHANGED;
				checkPriceResult = event.getData();
				onCheckPriceChanged(checkPriceResult);
				break;
			default:
				checkPriceStatus = PlaneCheckPriceStatus.FAILED;
				String msg = event.getMsg();
				// A null or empty server message falls back to the fixed first-check failure text.
				if (msg == null || msg.isEmpty()) {
					msg = "一次验价失败";
				}
				checkPriceErrMsg = msg;
				onCheckPriceFailed(checkPriceErrMsg);
				break;
		}
	}

	private void setRequestParam(Map<String, String> requestParams, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			requestParams.put(key, value);
		}
	}

	@Override
	public void setData(Map<String, Object> dataMap) {
		otaModel = (OTAModel) dataMap.get("ota");
	}

	@Override
	public void clear() {
		super.clear();
		otaModel = null;
	}

}
