/*
 * Runs the first price check for a one-way trip. checkPrice reads the departure and arrival city
 * names, the date, the flight number, the share flight number and the OTA sign, and sends them as
 * a GET to flightpricecheck. setRequestParam drops null or empty values from the query instead of
 * sending them blank. setData fills the trip and OTA models from the "trip" and "ota" entries and
 * must run first. onEventMainThread sets SUCCESS on 10000, CHANGED on 50001 and FAILED otherwise.
 */
package com.quavitia.plane2.module.checkprice.single;

import android.text.TextUtils;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.eventbus.Plane1stCheckPriceEvent;
import com.quavitia.plane2.model.OTAModel;
import com.quavitia.plane2.model.TripSingleModel;
import com.quavitia.plane2.module.checkprice.BasePriceCheckExecuteModule;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 单程一次验价
 */
public class PlaneSingle1StPriceCheckExecute extends BasePriceCheckExecuteModule<Plane1stCheckPrice> {
	/**
	 * Must be a one-way trip model, because setData casts the "trip" entry to this type.
	 */
	private TripSingleModel tripModel;
	private OTAModel otaModel;

	@Override
	public void checkPrice(PlanePayChannelFragment.PayChannelType payChannelType) {
		registerToBus();
		checkPriceStatus = PlaneCheckPriceStatus.START;
		onCheckPriceStart();
		Map<String, String> requestParams = new HashMap<String, String>();
		setRequestParam(requestParams, "depart", tripModel.getDepartCity().getName());
		setRequestParam(requestParams, "arrive", tripModel.getArriveCity().getName());
		setRequestParam(requestParams, "date", tripModel.getDate());
		setRequestParam(requestParams, "fn", tripModel.getFlight().getFn());
		setRequestParam(requestParams, "otasign", otaModel.getSign());
		// Example: with no share flight number, the query carries no sharefn key at all.
		setRequestParam(requestParams, "sharefn", tripModel.getFlight().getShareFn());
		HttpExecutor.getInstance().getRequest(UIUtils.getContext(), "flightpricecheck",
				requestParams, Plane1stCheckPriceEvent.class, null, this);

	}

	public void onEventMainThread(Plane1stCheckPriceEvent event) {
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
				// The server message wins; only a null or empty one gets the default text.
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
		tripModel = (TripSingleModel) dataMap.get("trip");
	}

	@Override
	public void clear() {
		// Both models are nulled, so setData must run again before the next checkPrice.
		super.clear();
		otaModel = null;
		tripModel = null;
	}

}
