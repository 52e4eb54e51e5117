/*
 * Runs the second price check for a round trip by turning the OrderModel given to setData under
 * "order" into a PlaneRound2stCheckPriceRequest, serializing it with Gson and posting it to
 * OrderPricecheck as the single form field "content". The request carries the session id, price
 * data and static data from the first check, the outbound and return cabins, the OTA site number
 * and domain, one entry per passenger and the contact. The receiver block is added only when
 * reimbursement is needed and receipts exist. onEventMainThread maps the reply the same way as the
 * first check: 10000 is success, 50001 is a changed price, and anything else fails with the server
 * message or a fixed second-check text.
 */
package com.quavitia.plane2.module.checkprice.round;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.bean.round.PlaneRound2stCheckPrice;
import com.quavitia.plane2.bean.round.PlaneRound2stCheckPriceRequest;
import com.quavitia.plane2.eventbus.round.GetRoundOrderPriceCheckEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.model.DistributionModel;
import com.quavitia.plane2.model.FirstCheckPriceModel;
import com.quavitia.plane2.model.OTAModel;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.PassengerModel;
import com.quavitia.plane2.model.TripRoundModel;
import com.quavitia.plane2.module.checkprice.BasePriceCheckExecuteModule;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 往返二次验价
 */
public class PlaneRound2StPriceCheckExecute extends BasePriceCheckExecuteModule<PlaneRound2stCheckPrice> {

	/**
	 * Holds every input for the request; checkPrice dereferences it, so setData must come first.
	 */
	private OrderModel orderModel;

	@Override
	public void checkPrice(PlanePayChannelFragment.PayChannelType payChannelType) {
		registerToBus();
		checkPriceStatus = PlaneCheckPriceStatus.START;
		onCheckPriceStart();

		OTAModel otaModel = orderModel.getOtaModel();
		// The cast assumes the order holds a round-trip model; any other trip type throws
		// ClassCastException here.
		TripRoundModel trip = (TripRoundModel) orderModel.getTripModel();
		ArrayList<PassengerModel> passengers = orderModel.getPassengerList();
		ContactModel linkman = orderModel.getContactModel();
		DistributionModel expressMailInfo = orderModel.getDistributionModel();
		FirstCheckPriceModel firstCheckPrice = orderModel.getFirstCheckPriceModel();

		PlaneRound2stCheckPriceRequest plane2stCheckPrice = new PlaneRound2stCheckPriceRequest();
		plane2stCheckPrice.setSessid(firstCheckPrice.getSessid());
		plane2stCheckPrice.setPrice(firstCheckPrice.getPriceData());
		plane2stCheckPrice.setStaticdata(firstCheckPrice.getStaticData());

		// The fseatspace setters take the go flight's cabin and the bseatspace setters take the
		// back flight's cabin.
		PlaneRound2stCheckPriceRequest.Plane2stPrice priceinfo = plane2stCheckPrice.getPrice();
		// 设置去程和回程舱位
		priceinfo.setFseatspacecode(trip.getGoFlight().getCabinCode());
		priceinfo.setFseatspace(trip.getGoFlight().getCabinName());
		priceinfo.setBseatspacecode(trip.getBackFlight().getCabinCode());
		priceinfo.setBseatspace(trip.getBackFlight().getCabinName());

		plane2stCheckPrice.setSiteno(otaModel.getNo());
		plane2stCheckPrice.setDm(otaModel.getDomain());

		List<Plane2stCheckPriceRequestBase.Plane2stPassenger> plane2stPassengers = new ArrayList<Plane2stCheckPriceRequestBase.Plane2stPassenger>();
		// Passengers appear in the request in list order; an empty list sends an empty passenger
		// array.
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
			// The int cast drops any fractional part of the fee.
			plane2stReceiver.setAmount((int) expressMailInfo.getFee());
			plane2stCheckPrice.setReceiverinfo(plane2stReceiver);
		}

		// The explicit TypeToken makes Gson serialize by the declared request type.
		String content = new Gson().toJson(plane2stCheckPrice, new TypeToken<PlaneRound2stCheckPriceRequest>() {
		}.getType());
		Map<String, String> mapEntity = new HashMap<String, String>();
		mapEntity.put("content", content);
		HttpExecutor.getInstance().postFormParams(UIUtils.getContext(), "OrderPricecheck", null,
				mapEntity, GetRoundOrderPriceCheckEvent.class, null, this);
	}

	public void onEventMainThread(GetRoundOrderPriceCheckEvent event) {
		// Unregistering at once keeps any later reply from reaching this handler until checkPrice
		// registers again.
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
		// A missing entry leaves orderModel null, and a value that is not an OrderModel throws
		// ClassCastException.
		orderModel = (OrderModel) dataMap.get("order");
	}

	@Override
	public void clear() {
		super.clear();
		orderModel = null;
	}

}
