/*
 * One-way counterpart of the round-trip order: the trip is a TripSingleModel with a single flight
 * and date. writeCache builds a new order holding cached passengers, the contact and, when
 * reimbursement applies, the receiver, and hands it to SPCacheController. The first price check
 * sets the flight's cabin, updates OTA, price and ticket count, recomputes insurance and stores
 * session, price and static data. The second check sets the order number and message.
 */
package com.quavitia.plane2.model;

import android.content.Context;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane1stCheckPriceBase;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPriceBase;
import com.quavitia.plane2.controller.SPCacheController;
import com.quavitia.plane2.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class OrderSingleModel extends OrderModel implements Serializable {

    public OrderSingleModel() {
        super();
    }

    public OrderSingleModel(TripSingleModel trip, OTAModel ota) {
        super(trip, ota);
    }

    /**
     * Parses the trip's only date string through DateUtils.getDate; the trip model must be a
     * TripSingleModel for the cast to succeed.
     */
    @Override
    public Date getTripDate() {
        TripSingleModel trip = (TripSingleModel) getTripModel();
        return DateUtils.getDate(trip.getDate());
    }

    /**
     * If isNeedSaving() is false, nothing is copied and null is passed to cacheOrderData.
     */
    @Override
    public void writeCache(Context context) {
        OrderSingleModel order = null;
        if (isNeedSaving()) {
            order = new OrderSingleModel();
            ArrayList<PassengerModel> passengerList = getPassengerList();
            if (passengerList != null) {
                ArrayList<PassengerModel> cacheList = new ArrayList<>();
                for (PassengerModel passenger : passengerList) {
                    cacheList.add(passenger.cache());
                }
                order.setPassengerList(cacheList);
            }

            ContactModel contactModel = getContactModel();
            if (contactModel != null) {
                ContactModel cacheContact = contactModel.cache();
                order.setContactModel(cacheContact);
            }

            order.setIsNeedReimbursement(isNeedReimbursement());
            // Receiver data is kept only when reimbursement is requested and computeHasReceipts()
            // holds. A null receiver skips the distribution model entirely.
            if (isNeedReimbursement() && computeHasReceipts()) {
                ContactModel receiver = getDistributionModel().getReceiver();
                if (receiver != null) {
                    DistributionModel distributionModel = new DistributionModel();
                    ContactModel cacheReceiver = receiver.cacheReceiver();
                    distributionModel.setReceiver(cacheReceiver);
                    order.setDistributionModel(distributionModel);
                }
            }
        }

        SPCacheController.cacheOrderData(context, order);
    }

    /**
     * Expects a Plane1stCheckPrice and a trip whose flight is already set. Unlike the round-trip
     * version, the ticket count is read from the flight itself rather than from a separate
     * flight-info object.
     */
    @Override
    public void updateEventData(Plane1stCheckPriceBase data) {
        if (data != null) {
            Plane1stCheckPrice checkPrice = (Plane1stCheckPrice) data;
            Plane1stCheckPrice.Plane1stFlight flight = checkPrice.getFlight();
            Plane1stCheckPriceBase.Plane1stOTA ota = checkPrice.getOta();
            Plane1stCheckPriceBase.Plane1stPrice price = checkPrice.getPrice();
            TripSingleModel tripSingleModel = (TripSingleModel) tripModel;
            tripSingleModel.getFlight().setCabinName(flight.getSeatspace());
            tripSingleModel.getFlight().setCabinCode(flight.getSeatspacecode());

            updateEventData(ota, price, StringUtils.str2int(flight.getTicket(), 0));
            // 以下更新passengerList
            computeInsuranceList(checkPrice.getInsuranceNewMap());
            reComputePassengerBuyIns(this, passengerList);
            // 取二次验价需要的数据
            firstCheckPriceModel = new FirstCheckPriceModel();
            firstCheckPriceModel.setSessid(checkPrice.getSessid());
            firstCheckPriceModel.setPriceData(checkPrice.getPrice());
            firstCheckPriceModel.setStaticData(checkPrice.getStaticdata());
        }
    }

    /**
     * The cast requires a Plane2stCheckPrice. Each non-null call replaces secondCheckPriceModel
     * and overwrites no with the order id.
     */
    @Override
    public void updateEventData(Plane2stCheckPriceBase data) {
        if (data != null) {
            Plane2stCheckPrice checkPrice = (Plane2stCheckPrice) data;
            no = checkPrice.getOrderid();
            secondCheckPriceModel = new SecondCheckPriceModel();
            secondCheckPriceModel.setMsg(checkPrice.getMsg());
        }
    }

}
