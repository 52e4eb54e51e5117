/*
 * Runs the second price check for a one-way trip. It builds a Plane2stCheckPriceRequest from the
 * OrderModel stored by setData, serializes it with Gson and posts it to OrderPricecheck as the
 * form field "content". Along with the first check's session id, price data and static data, it
 * sends the flight date, the single flight's cabin code, the OTA site number and domain, the
 * passengers, the contact and the optional receiver block. onEventMainThread reads the reply
 * event's api code and records a success, a changed-price result or a failure message before
 * calling the base callback.
 */
package com.quavitia.plane2.module.checkprice.single;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.model.DistributionModel;
import com.quavitia.plane2.model.FirstCheckPriceModel;
import com.quavitia.plane2.model.OTAModel;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.PassengerModel;
import com.quavitia.plane2.model.TripSingleModel;
import com.quavitia.plane2.module.checkprice.BasePriceCheckExecuteModule;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单程二次验价
 */
public class PlaneSingle2StPriceCheckExecute extends BasePriceCheckExecuteModule<Plane2stCheckPrice> {

	/**
	 * Set by setData from the "order" entry; checkPrice throws NullPointerException if it is still
	 * null.
	 */
	private OrderModel orderModel;

	@Override
	public void checkPrice(PlanePayChannelFragment.PayChannelType payChannelType) {
		registerToBus();
		checkPriceStatus = PlaneCheckPriceStatus.START;
		onCheckPriceStart();

		OTAModel otaModel = orderModel.getOtaModel();
		// The order must hold a one-way trip model, or this cast fails.
		TripSingleModel trip = (TripSingleModel) orderModel.getTripModel();
		ArrayList<PassengerModel> passengers = orderModel.getPassengerList();
		ContactModel linkman = orderModel.getContactModel();
		DistributionModel expressMailInfo = orderModel.getDistributionModel();
		// The session id, price data and static data carry over from the first check; a null
		// first-check model makes setSessid below throw NullPointerException.
		FirstCheckPriceModel firstCheckPrice = orderModel.getFirstCheckPriceModel();

		Plane2stCheckPriceRequest plane2stCheckPrice = new Plane2stCheckPriceRequest();
		plane2stCheckPrice.setSessid(firstCheckPrice.getSessid());
		plane2stCheckPrice.setFlightdate(trip.getDate());
		plane2stCheckPrice.setSeatspacecode(trip.getFlight().getCabinCode());
		plane2stCheckPrice.setPrice(firstCheckPrice.getPriceData());
		plane2stCheckPrice.setStaticdata(firstCheckPrice.getStaticData());

		plane2stCheckPrice.setSiteno(otaModel.getNo());
		plane2stCheckPrice.setDm(otaModel.getDomain());

		List<Plane2stCheckPriceRequestBase.Plane2stPassenger> plane2stPassengers = new ArrayList<Plane2stCheckPriceRequestBase.Plane2stPassenger>();
		// Each PassengerModel becomes one request passenger through that constructor, and list
		// order is kept.
		for (PassengerModel tmp : passengers) {
			Plane2stCheckPriceRequestBase.Plane2stPassenger plane2stPassenger = new Plane2stCheckPriceRequestBase.Plane2stPassenger(tmp);
			plane2stPassengers.add(plane2stPassenger);
		}
		plane2stCheckPrice.setPassengerinfo(plane2stPassengers);

		Plane2stCheckPriceRequestBase.Plane2stLinkMan plane2stLinkMan = new Plane2stCheckPriceRequestBase.Plane2stLinkMan();
		plane2stLinkMan.setName(linkman.getName());
		plane2stLinkMan.setPhonenum(linkman.getPhone());
		plane2stCheckPrice.setLinkmaninfo(plane2stLinkMan);
		// 订单验价中的发票信息
		if (orderModel.isNeedReimbursement() && orderModel.computeHasReceipts()) {
			Plane2stCheckPriceRequestBase.Plane2stReceiver plane2stReceiver = new Plane2stCheckPriceRequestBase.Plane2stReceiver(expressMailInfo.getReceiver());
			plane2stReceiver.setExpressType(expressMailInfo.getType());
			plane2stReceiver.setAmount((int) expressMailInfo.getFee());
			plane2stCheckPrice.setReceiverinfo(plane2stReceiver);
		}

		String content = new Gson().toJson(plane2stCheckPrice, new TypeToken<Plane2stCheckPriceRequest>() {
		}.getType());
		Map<String, String> mapEntity = new HashMap<String, String>();
		// The whole request travels as one JSON string under a single form key.
		mapEntity.put("content", content);
		HttpExecutor.getInstance().postFormParams(UIUtils.getContext(), "OrderPricecheck", null,
				mapEntity, Plane2stCheckPriceEvent.class, null, this);
	}

	public void onEventMainThread(Plane2stCheckPriceEvent event) {
		unRegisterFromBus();
		switch (event.getApiCode()) {
			case 10000:
				checkPriceStatus = PlaneCheckPriceStatus.SUCCESS;
				checkPriceResult = event.getData();
				onCheckPriceSuccess(checkPriceResult);
				break;
			case 50001:
				// On 50001 the returned data is still stored and passed on, rather than an error
				// message.
				checkPriceStatus = PlaneCheckPriceStatus.CHANGED;
				checkPriceResult = event.getData();
				onCheckPriceChanged(checkPriceResult);
				break;
			default:
				checkPriceStatus = PlaneCheckPriceStatus.FAILED;
				String msg = event.getMsg();
				if (msg == null || msg.isEmpty()) {
					msg = "二次验价失败";
				}
				checkPriceErrMsg = msg;
				onCheckPriceFailed(checkPriceErrMsg);
				break;
		}
	}

	@Override
	public void setData(Map<String, Object> dataMap) {
		orderModel = (OrderModel) dataMap.get("order");
	}

	@Override
	public void clear() {
		super.clear();
		orderModel = null;
	}

}
