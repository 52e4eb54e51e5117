/*
 * Round-trip order that reads its trip as a TripRoundModel and folds the two price-check responses
 * into the inherited order state. The first check writes cabin names and codes onto the outbound
 * and return flights. It passes OTA, price and ticket count to the inherited updateEventData
 * overload, rebuilds insurance data and keeps what the second check needs. The second check then
 * sets the order number and message. writeCache copies a reduced, field-by-field snapshot into a
 * new order and passes it to SPCacheController.
 */
package com.quavitia.plane2.model;

import android.content.Context;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.bean.Plane1stCheckPriceBase;
import com.quavitia.plane2.bean.Plane2stCheckPriceBase;
import com.quavitia.plane2.bean.round.PlaneRound1stCheckPrice;
import com.quavitia.plane2.bean.round.PlaneRound2stCheckPrice;
import com.quavitia.plane2.controller.SPCacheController;
import com.quavitia.plane2.utils.PlaneRoundType;
import com.quavitia.plane2.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class OrderRoundModel extends OrderModel implements Serializable {

    public OrderRoundModel() {
        super();
    }

    public OrderRoundModel(TripRoundModel trip, OTAModel ota) {
        super(trip, ota);
    }


    /**
     * The order's date is the outbound date only; backDate is never consulted. The trip model must
     * be a TripRoundModel, otherwise the cast throws ClassCastException.
     */
    @Override
    public Date getTripDate() {
        TripRoundModel trip = (TripRoundModel) getTripModel();
        return DateUtils.getDate(trip.getGoDate());
    }


    /**
     * When isNeedSaving() is false, order stays null, and that null is what is handed to
     * SPCacheController.cacheOrderData.
     */
    @Override
    public void writeCache(Context context) {
        OrderRoundModel order = null;
        if (isNeedSaving()) {
            order = new OrderRoundModel();

            ArrayList<PassengerModel> passengerList = getPassengerList();
            if (passengerList != null) {
                ArrayList<PassengerModel> cacheList = new ArrayList<>();
                for (PassengerModel passenger : passengerList) {
                    // Each passenger goes through cache(), which keeps name, birthday, gender,
                    // type and document fields but drops id, ticket, insurance and checked state.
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
            // The receiver is copied only when reimbursement is wanted and computeHasReceipts() is
            // true. It goes into a new DistributionModel whose receiver is the cacheReceiver()
            // copy.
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
     * data must be a PlaneRound1stCheckPrice, and a null argument leaves the order unchanged. Both
     * goFlight and backFlight of the trip must already be set, because their cabin fields are
     * written directly.
     */
    @Override
    public void updateEventData(Plane1stCheckPriceBase data) {
        if (data != null) {
            PlaneRound1stCheckPrice round1stCheckPrice = (PlaneRound1stCheckPrice) data;
            PlaneRound1stCheckPrice.PlaneRound1stFlight flightForward = round1stCheckPrice.getFlight(PlaneRoundType.FORWARD);
            PlaneRound1stCheckPrice.PlaneRound1stFlight flightBackward = round1stCheckPrice.getFlight(PlaneRoundType.BACKWARD);
            Plane1stCheckPriceBase.Plane1stOTA ota = round1stCheckPrice.getOta();
            Plane1stCheckPriceBase.Plane1stPrice price = round1stCheckPrice.getPrice();

            TripRoundModel tripRoundModel = ((TripRoundModel) tripModel);
            tripRoundModel.getGoFlight().setCabinName(flightForward.getSeatSpace());
            tripRoundModel.getGoFlight().setCabinCode(flightForward.getSeatSpaceCode());
            tripRoundModel.getBackFlight().setCabinName(flightBackward.getSeatSpace());
            tripRoundModel.getBackFlight().setCabinCode(flightBackward.getSeatSpaceCode());

            // The ticket field arrives as a string and is parsed with 0 as the fallback, then
            // passed with OTA and price to the inherited three-argument overload.
            updateEventData(ota, price, StringUtils.str2int(round1stCheckPrice.getFlightInfo().getTicket(), 0));

            // 以下更新passengerList
            computeInsuranceList(round1stCheckPrice.getInsuranceNewMap());
            reComputePassengerBuyIns(this, passengerList);
            // 取二次验价需要的数据
            firstCheckPriceModel = new FirstCheckPriceModel();
            firstCheckPriceModel.setSessid(round1stCheckPrice.getSessid());
            firstCheckPriceModel.setPriceData(round1stCheckPrice.getPrice());
            firstCheckPriceModel.setStaticData(round1stCheckPrice.getStaticdata());
        }
    }

    /**
     * data must be a PlaneRound2stCheckPrice. The returned order id becomes the order number no,
     * and secondCheckPriceModel is replaced on every non-null call.
     */
    @Override
    public void updateEventData(Plane2stCheckPriceBase data) {
        if (data != null) {
            PlaneRound2stCheckPrice round2stCheckPrice = (PlaneRound2stCheckPrice) data;
            no = round2stCheckPrice.getOrderid();
            secondCheckPriceModel = new SecondCheckPriceModel();
            secondCheckPriceModel.setMsg(round2stCheckPrice.getMsg());
        }
    }
}
