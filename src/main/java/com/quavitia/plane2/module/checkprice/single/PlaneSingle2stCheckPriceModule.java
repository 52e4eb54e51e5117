/*
 * Runs the second price check for a one-way order: setData stores the OrderModel, and checkPrice
 * builds a Plane2stCheckPriceRequest from its OTA, trip, passenger, contact, delivery and
 * first-check data. The request is serialized to JSON with Gson and posted as the single form
 * field content to OrderPricecheck. The reply arrives as a Plane2stCheckPriceEvent in
 * onEventMainThread, which sets the inherited status and either the result or the error field,
 * then calls the matching base-class callback. The session id, price data and static data come
 * from the order's first-check model, so this stage relies on the order already carrying that
 * model.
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
import com.quavitia.plane2.module.checkprice.BaseCheckPriceModule;
import com.quavitia.plane2.module.checkprice.CheckPriceModuleController;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 单程二次验价模块
 */
public class PlaneSingle2stCheckPriceModule extends BaseCheckPriceModule<Plane2stCheckPrice>{
    private OrderModel orderModel;

    public PlaneSingle2stCheckPriceModule(CheckPriceModuleController checkPriceModuleController) {
        this.checkPriceController=checkPriceModuleController;
        this.checkPriceType= PlaneCheckPriceType.SECOND;
    }

    @Override
    public void checkPrice() {
        registerToBus();

        this.checkPriceStatus=PlaneCheckPriceStatus.START;
        onCheckPriceStart();

        OTAModel otaModel=this.orderModel.getOtaModel();
        // The trip model is cast to TripSingleModel, so an order holding another trip type throws
        // ClassCastException here.
        TripSingleModel tripSingleModel=(TripSingleModel)this.orderModel.getTripModel();
        ArrayList<PassengerModel> passengerList=this.orderModel.getPassengerList();
        ContactModel contactModel=this.orderModel.getContactModel();
        DistributionModel distributionModel=this.orderModel.getDistributionModel();
        FirstCheckPriceModel firstCheckPriceModel=this.orderModel.getFirstCheckPriceModel();

        Plane2stCheckPriceRequest plane2stCheckPriceRequest=new Plane2stCheckPriceRequest();
        // The session id, price data and static data are copied unchanged from the order's
        // first-check model.
        plane2stCheckPriceRequest.setSessid(firstCheckPriceModel.getSessid());
        plane2stCheckPriceRequest.setFlightdate(tripSingleModel.getDate());
        plane2stCheckPriceRequest.setSeatspacecode(tripSingleModel.getFlight().getCabinCode());
        plane2stCheckPriceRequest.setPrice(firstCheckPriceModel.getPriceData());
        plane2stCheckPriceRequest.setStaticdata(firstCheckPriceModel.getStaticData());
        plane2stCheckPriceRequest.setSiteno(otaModel.getNo());
        plane2stCheckPriceRequest.setDm(otaModel.getDomain());

        List<Plane2stCheckPriceRequestBase.Plane2stPassenger> plane2stPassengers=new ArrayList<>();
        // Passengers are converted one to one in list order; an empty list yields an empty
        // passengerinfo list.
        for(PassengerModel tmp:passengerList){
            Plane2stCheckPriceRequestBase.Plane2stPassenger plane2stPassenger=new Plane2stCheckPriceRequestBase.Plane2stPassenger(tmp);
            plane2stPassengers.add(plane2stPassenger);
        }
        plane2stCheckPriceRequest.setPassengerinfo(plane2stPassengers);

        Plane2stCheckPriceRequestBase.Plane2stLinkMan linkmaninfo=new Plane2stCheckPriceRequestBase.Plane2stLinkMan();
        linkmaninfo.setName(contactModel.getName());
        linkmaninfo.setPhonenum(contactModel.getPhone());
        plane2stCheckPriceRequest.setLinkmaninfo(linkmaninfo);

        // Receiver info is attached only when reimbursement is requested and the order computes as
        // having receipts; otherwise the field stays unset on the request.
        if(orderModel.isNeedReimbursement()&&orderModel.computeHasReceipts()){//需要发票时，填写发票信息
            Plane2stCheckPriceRequestBase.Plane2stReceiver receiverinfo=new Plane2stCheckPriceRequestBase.Plane2stReceiver(distributionModel.getReceiver());
            receiverinfo.setExpressType(distributionModel.getType());
            // The (int) cast drops any fractional part of the fee, so a fee of 12.8 would be sent
            // as 12.
            receiverinfo.setAmount((int)distributionModel.getFee());

            plane2stCheckPriceRequest.setReceiverinfo(receiverinfo);
        }

        // The TypeToken gives Gson the full request type to serialize against.
        String content=new Gson().toJson(plane2stCheckPriceRequest,new TypeToken<Plane2stCheckPriceRequest>(){}.getType());

        // The whole JSON string travels as one form parameter named content rather than as
        // separate fields.
        Map<String,String> mapEntity=new HashMap<>();
        mapEntity.put("content",content);

        HttpExecutor.getInstance().postFormParams(UIUtils.getContext(),"OrderPricecheck",null,mapEntity,
                Plane2stCheckPriceEvent.class,null,this);
    }

    /*
     * 接收二次验价返回EventBus事件,检测返回结果是否发生更改，是否正确
     */
    public void onEventMainThread(Plane2stCheckPriceEvent event){
        unRegisterFromBus();

        // Same outcome mapping as the first check: 10000 is success, 50001 is a change carrying
        // the returned data, and anything else is a failure with a default message when the server
        // sends none.
        switch(event.getApiCode()){
            case 10000:
                this.checkPriceStatus=PlaneCheckPriceStatus.SUCCESS;
                this.checkPriceResult=event.getData();
                onCheckPriceSuccess(this.checkPriceResult);
                break;

            case 50001:
                this.checkPriceStatus=PlaneCheckPriceStatus.CHANGED;
                this.checkPriceResult=event.getData();
                onCheckPriceChanged(this.checkPriceResult);
                break;

            default:
                this.checkPriceStatus=PlaneCheckPriceStatus.FAILED;
                String msg=event.getMsg();
                if(null==msg||msg.isEmpty())
                    msg="二次验价失败";
                this.checkPriceErrMsg=msg;
                onCheckPriceFailed(this.checkPriceErrMsg);
                break;
        }
    }

    @Override
    public void setData(Map<String, Object> dataMap) {
        // Reads the order under the key order; without this call checkPrice has no model to read
        // and throws NullPointerException on the first getter.
        this.orderModel=(OrderModel)dataMap.get("order");
    }

    @Override
    public void clear() {
        super.clear();
        this.orderModel=null;
    }
}
