/*
 * Round-trip order model. It reads the order date from the request and saves a stripped copy of
 * the editable form. It fills prices, insurance and session data from the first price check, and
 * the order id and message from the second. The casts assume round-trip request and check-price
 * types.
 */
package com.quavitia.plane2.model;

import android.content.Context;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.bean.Plane1stCheckPriceBase;
import com.quavitia.plane2.bean.Plane2stCheckPriceBase;
import com.quavitia.plane2.bean.round.PlaneRound1stCheckPrice;
import com.quavitia.plane2.bean.round.PlaneRound2stCheckPrice;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.utils.Direction;
import com.quavitia.plane2.utils.ParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class RoundTripOrderModel extends OrderModel implements Serializable {
	public RoundTripOrderModel() {
		super();
	}

	public RoundTripOrderModel(RoundTripRequest request, OtaInfo otaContact) {
		super(request, otaContact);
	}

	@Override
	public Date getOrderDate() {
		// Parses the request's getFromCity() value with DateUtils.parseDate; the order must be a
		// RoundTripRequest.
		return DateUtils.parseDate(((RoundTripRequest) getOrder()).getFromCity());
	}

	@Override
	public void saveTo(Context context) {
		// When the model is not editable, the null cache is passed on as is.
		RoundTripOrderModel cache = null;
		if (isEditable()) {
			// The copy holds only copied passengers and service options, the insurance flag and,
			// when insurance is chosen and the order is payable, the check-state contact with its
			// address. It holds no price data, order or session.
			cache = new RoundTripOrderModel();

			ArrayList<PassengerInfo> passengers = getSegments();
			if (passengers != null) {
				ArrayList<PassengerInfo> infoList = new ArrayList<PassengerInfo>();
				for (PassengerInfo info : passengers) {
					infoList.add(info.copy());
				}
				cache.setSegments(infoList);
			}
			ContactModel contactModel = getServiceOptions();
			if (contactModel != null) {
				cache.setServiceOptions(contactModel.copy());
			}
			cache.setInsuranceChosen(isInsuranceChosen());

			if (isInsuranceChosen() && isPayable()) { // 选择了航意险且可支付时才保存联系方式
				ContactModel contact = getCheckState().getContact();
				if (contact != null) {
					SearchConfig saveState = new SearchConfig();
					saveState.setContact(contact.copyWithAddress());
					cache.setCheckState(saveState);
				}
			}
		}
		SpCacheController.saveCacheOrder(context, cache);
	}

	@Override
	public void fillFromFirstCheck(Plane1stCheckPriceBase data) {
		if (data != null) {
			// Both directions' seat space and seat space code are written onto the outbound and
			// return flights of the request.
			PlaneRound1stCheckPrice checkPrice = (PlaneRound1stCheckPrice) data;
			PlaneRound1stCheckPrice.PlaneRound1stFlight forward = checkPrice.getFlight(Direction.FORWARD);
			PlaneRound1stCheckPrice.PlaneRound1stFlight backward = checkPrice.getFlight(Direction.BACKWARD);
			Plane1stCheckPriceBase.Plane1stOTA ota = checkPrice.getOta();
			Plane1stCheckPriceBase.Plane1stPrice price = checkPrice.getPrice();

			// 更新机票的舱位类别
			RoundTripRequest order = (RoundTripRequest) this.order;
			order.getOutboundFlight().setRemark(forward.getSeatSpace());
			order.getOutboundFlight().setCancelRule(forward.getSeatSpaceCode());
			order.getReturnFlight().setRemark(backward.getSeatSpace());
			order.getReturnFlight().setCancelRule(backward.getSeatSpaceCode());

			// 更新价格详细信息，OTA信息，订单session和航意险信息
			fillFromPrice(ota, price, ParseUtils.parseInt(
					checkPrice.getFlightInfo().getTicket(), 0));
			// Insurance lists must be refreshed before applyInsuranceToAll so passengers are
			// matched against the new items. The preceding fillFromPrice call needs priceDetail
			// from an earlier fillFromDetail.
			fillInsurance(checkPrice.getInsuranceNewMap());
			applyInsuranceToAll(this, segments);

			// A new session replaces any earlier one, using the check's session id, price and
			// static data.
			orderSession = new FirstCheckPriceModel();
			orderSession.setKey(checkPrice.getSessid());
			orderSession.setPrice(checkPrice.getPrice());
			orderSession.setStaticData(checkPrice.getStaticdata());
		}
	}

	@Override
	public void fillFromSecondCheck(Plane2stCheckPriceBase data) {
		if (data != null) {
			// data must be a PlaneRound2stCheckPrice, because the cast is not checked.
			PlaneRound2stCheckPrice checkPrice = (PlaneRound2stCheckPrice) data;
			// The order id and message replace any earlier ones.
			this.orderId = checkPrice.getOrderid();
			this.orderMessage = new OrderMessage();
			this.orderMessage.setMessage(checkPrice.getMsg());
		}
	}
}
