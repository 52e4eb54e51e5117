/*
 * Runs the second price check of a round trip, at order time. setData takes an OrderModel from the
 * "order" key. checkPrice subscribes to EventBus, sets START and notifies listeners. It then
 * builds a PlaneRound2stCheckPriceRequest from the order: session and price data from the first
 * check, the cabins for the go and back flights, the OTA site, passengers, contact and, when
 * needed, receiver details. The request is serialized to JSON with Gson and posted as one form
 * field. onEventMainThread unsubscribes and maps the response code to SUCCESS, CHANGED or FAILED
 * in the same way as the first-check module, but with its own fallback message.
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
import com.quavitia.plane2.module.checkprice.BaseCheckPriceModule;
import com.quavitia.plane2.module.checkprice.CheckPriceModuleController;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaneRound2stCheckPriceModule extends BaseCheckPriceModule<PlaneRound2stCheckPrice> {

    private OrderModel orderModel;

    public PlaneRound2stCheckPriceModule(CheckPriceModuleController checkPriceModuleController) {

        checkPriceController = checkPriceModuleController;
        checkPriceType = PlaneCheckPriceType.SECOND;
    }

    @Override
    public void setData(Map<String, Object> dataMap) {
        // An OrderModel must be stored under "order" before checkPrice, which reads all its
        // sub-models directly.
        orderModel = (OrderModel)dataMap.get("order");
    }

    @Override
    public void checkPrice(){

        // 订阅事件
        registerToBus();

        checkPriceStatus = PlaneCheckPriceStatus.START;
        onCheckPriceStart();

        /* 请求参数构造 */

        OTAModel otaModel = orderModel.getOtaModel();
        // The cast requires the order's trip model to be a TripRoundModel; any other type throws
        // ClassCastException here.
        TripRoundModel tripModel = (TripRoundModel)orderModel.getTripModel();
        ArrayList<PassengerModel> passengerList = orderModel.getPassengerList();
        ContactModel contactModel = orderModel.getContactModel();
        DistributionModel distributionModel = orderModel.getDistributionModel();
        // The first-check model must already hold the session id, price data and static data from
        // the earlier check, because they are copied into this request.
        FirstCheckPriceModel firstCheckPriceModel = orderModel.getFirstCheckPriceModel();

        PlaneRound2stCheckPriceRequest plane2stCheckPriceRequest = new PlaneRound2stCheckPriceRequest();

        plane2stCheckPriceRequest.setSessid(firstCheckPriceModel.getSessid());
        plane2stCheckPriceRequest.setPrice(firstCheckPriceModel.getPriceData());
        plane2stCheckPriceRequest.setStaticdata(firstCheckPriceModel.getStaticData());

        // getPrice is read only after setPrice, so the cabin fields below go onto the price object
        // the request now holds.
        PlaneRound2stCheckPriceRequest.Plane2stPrice price = plane2stCheckPriceRequest.getPrice();
        // The f-prefixed fields take the go flight's cabin code and name, and the b-prefixed
        // fields take the back flight's.
        price.setFseatspacecode(tripModel.getGoFlight().getCabinCode());
        price.setFseatspace(tripModel.getGoFlight().getCabinName());

        price.setBseatspacecode(tripModel.getBackFlight().getCabinCode());
        price.setBseatspace(tripModel.getBackFlight().getCabinName());

        plane2stCheckPriceRequest.setSiteno(otaModel.getNo());
        plane2stCheckPriceRequest.setDm(otaModel.getDomain());

        // 乘客信息
        List<Plane2stCheckPriceRequestBase.Plane2stPassenger> plane2stPassengers = new ArrayList<>();

        // One request passenger is built for each PassengerModel, in list order; an empty list
        // sends an empty passenger list.
        for(PassengerModel tmp : passengerList){

            Plane2stCheckPriceRequestBase.Plane2stPassenger plane2stPassenger = new Plane2stCheckPriceRequestBase.Plane2stPassenger(tmp);
            plane2stPassengers.add(plane2stPassenger);
        }

        plane2stCheckPriceRequest.setPassengerinfo(plane2stPassengers);

        // 联系人信息
        Plane2stCheckPriceRequestBase.Plane2stLinkMan linkmaninfo = new Plane2stCheckPriceRequestBase.Plane2stLinkMan();
        linkmaninfo.setName(contactModel.getName());
        linkmaninfo.setPhonenum(contactModel.getPhone());

        plane2stCheckPriceRequest.setLinkmaninfo(linkmaninfo);

        // 发票、配送信息
        if(orderModel.isNeedReimbursement() && (orderModel.computeHasReceipts())){

            Plane2stCheckPriceRequestBase.Plane2stReceiver receiverinfo = new Plane2stCheckPriceRequestBase.Plane2stReceiver(distributionModel.getReceiver());
            receiverinfo.setExpressType(distributionModel.getType());
            receiverinfo.setAmount((int)distributionModel.getFee());

            plane2stCheckPriceRequest.setReceiverinfo(receiverinfo);
        }

        Gson gson = new Gson();
        // The TypeToken fixes the serialized type to PlaneRound2stCheckPriceRequest.
        String content = gson.toJson(plane2stCheckPriceRequest, new TypeToken<PlaneRound2stCheckPriceRequest>() {
        }.getType());

        Map<String, String> mapEntity = new HashMap<>();
        // The whole request travels as JSON in a single form field named content.
        mapEntity.put("content", content);

        // This call sends a POST form request, whereas the first check sends a GET request.
        HttpExecutor.getInstance().postFormParams(UIUtils.getContext(),
                "OrderPricecheck",
                null,
                mapEntity,
                GetRoundOrderPriceCheckEvent.class,
                null,
                this);
    }

    public void onEventMainThread(GetRoundOrderPriceCheckEvent event) {

        unRegisterFromBus();

        // Code 10000 means success and 50001 means a changed price, and both keep the event data
        // as the result. Every other code is a failure.
        switch (event.getApiCode()){

            case 10000: {

                checkPriceStatus = PlaneCheckPriceStatus.SUCCESS;
                checkPriceResult = event.getData();
                onCheckPriceSuccess(checkPriceResult);
                break;
            }
            case 50001: {
                checkPriceStatus = PlaneCheckPriceStatus.CHANGED;
                checkPriceResult = event.getData();
                onCheckPriceChanged(checkPriceResult);
                break;
            }
            default: {
                checkPriceStatus = PlaneCheckPriceStatus.FAILED;

                String msg = event.getMsg();
                if(msg == null || msg.isEmpty()){

                    // This text is used only when the response carries no message.
                    msg = "二次验价失败";
                }

                checkPriceErrMsg = msg;
                onCheckPriceFailed(checkPriceErrMsg);
                break;
            }
        }
    }

    @Override
    public void clear() {

        super.clear();

        // Dropping the order means setData must run again before the next checkPrice.
        orderModel = null;
    }
}
