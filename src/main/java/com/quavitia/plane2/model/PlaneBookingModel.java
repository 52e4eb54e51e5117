/*
 * Specialises OrderModel for a one-way booking whose order is a OneWayRequest. It fills the model
 * from two price-check responses. The first supplies flight, price, insurance and session data;
 * the second supplies the order id and message. It can also save a trimmed copy of itself to the
 * cache.
 */
package com.quavitia.plane2.model;

import android.content.Context;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane1stCheckPriceBase;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPriceBase;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.utils.ParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class PlaneBookingModel extends OrderModel implements Serializable {

    public PlaneBookingModel() {
    }

    public PlaneBookingModel(OneWayRequest request, OtaInfo ota) {
        super(request, ota);
    }

    @Override
    public Date getOrderDate() {
        // Casts the order to OneWayRequest and parses its city string with DateUtils.parseDate.
        return DateUtils.parseDate(((OneWayRequest) getOrder()).getCity());
    }

    @Override
    public void saveTo(Context context) {
        // Stays null when the model is not editable, and in that case null is what gets passed to
        // the cache.
        PlaneBookingModel clearOrder = null;
        if (isEditable()) {
            // Keeps only passenger identity, service options and the insurance flag. When
            // insurance is chosen and payable, it also keeps the contact with its address.
            // Passengers are copied, so the saved order shares no passenger objects with this one.
            clearOrder = new PlaneBookingModel();
            ArrayList<PassengerInfo> segments = getSegments();
            if (segments != null) {
                ArrayList<PassengerInfo> newSegments = new ArrayList<>();
                for (PassengerInfo pInfo : segments) {
                    newSegments.add(pInfo.copy());
                }
                clearOrder.setSegments(newSegments);
            }
            ContactModel serviceOptions = getServiceOptions();
            if (serviceOptions != null) {
                clearOrder.setServiceOptions(serviceOptions.copy());
            }
            clearOrder.setInsuranceChosen(isInsuranceChosen());
            if (isInsuranceChosen() && isPayable()) {
                ContactModel contactModel = getCheckState().getContact();
                if (contactModel != null) {
                    SearchConfig keep = new SearchConfig();
                    keep.setContact(contactModel.copyWithAddress());
                    clearOrder.setCheckState(keep);
                }
            }
        }
        SpCacheController.saveCacheOrder(context, clearOrder);
    }

    @Override
    public void fillFromFirstCheck(Plane1stCheckPriceBase data) {
        if (data == null) {
            return;
        }
        Plane1stCheckPrice checkPrice = (Plane1stCheckPrice) data;
        Plane1stCheckPrice.Plane1stFlight flightInfo = checkPrice.getFlight();
        Plane1stCheckPriceBase.Plane1stOTA ota = checkPrice.getOta();
        Plane1stCheckPriceBase.Plane1stPrice price = checkPrice.getPrice();

        // The order must be a OneWayRequest whose flight is already set, otherwise these calls
        // throw.
        OneWayRequest modelRequest = (OneWayRequest) order;
        modelRequest.getFlight().setRemark(flightInfo.getSeatspace());
        modelRequest.getFlight().setCancelRule(flightInfo.getSeatspacecode());
        // The ticket string is parsed as an int, with 0 passed as the fallback.
        fillFromPrice(ota, price, ParseUtils.parseInt(flightInfo.getTicket(), 0));
        // Insurance is filled from this response first and then applied to every passenger
        // segment.
        fillInsurance(checkPrice.getInsuranceNewMap());
        applyInsuranceToAll(this, segments);
        FirstCheckPriceModel checkPriceModel = new FirstCheckPriceModel();
        checkPriceModel.setKey(checkPrice.getSessid());
        checkPriceModel.setPrice(checkPrice.getPrice());
        checkPriceModel.setStaticData(checkPrice.getStaticdata());
        // Replaces any earlier session with the new session id, price and static data.
        orderSession = checkPriceModel;
    }

    @Override
    public void fillFromSecondCheck(Plane2stCheckPriceBase data) {
        if (data == null) {
            return;
        }
        Plane2stCheckPrice checkPrice2 = (Plane2stCheckPrice) data;
        // Overwrites the order id and replaces the message object with a new one holding this
        // response's message.
        orderId = checkPrice2.getOrderid();
        orderMessage = new OrderMessage();
        orderMessage.setMessage(checkPrice2.getMsg());
    }

}
