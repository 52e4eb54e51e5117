/*
 * Runs the first price check for a one-way flight: setData stores the OTA and trip models,
 * checkPrice sends their fields as query parameters to the flightpricecheck endpoint, and
 * onEventMainThread receives the reply event and reports the outcome through the base-class
 * callbacks. The inherited status, result and error-message fields are updated before each
 * callback fires. setData must run before checkPrice, and clear drops both models afterwards.
 */
package com.quavitia.plane2.module.checkprice.single;

import android.text.TextUtils;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.eventbus.Plane1stCheckPriceEvent;
import com.quavitia.plane2.model.OTAModel;
import com.quavitia.plane2.model.TripSingleModel;
import com.quavitia.plane2.module.checkprice.BaseCheckPriceModule;
import com.quavitia.plane2.module.checkprice.CheckPriceModuleController;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceType;

import java.util.HashMap;
import java.util.Map;

/*
 * 单程首次验价模块
 */
public class PlaneSingle1stCheckPriceModule extends BaseCheckPriceModule<Plane1stCheckPrice> {
    private TripSingleModel tripModel;
    private OTAModel otaModel;

    public PlaneSingle1stCheckPriceModule(CheckPriceModuleController checkPriceModuleController) {
        this.checkPriceController=checkPriceModuleController;
        // Tags this module as the FIRST check stage; the controller passed in is kept in the
        // inherited field.
        this.checkPriceType= PlaneCheckPriceType.FIRST;
    }

    @Override
    public void checkPrice() {
        // Registration happens before the request is sent, so the module is listening before any
        // reply event can arrive.
        registerToBus();//注册EventBus

        this.checkPriceStatus= PlaneCheckPriceStatus.START;
        onCheckPriceStart();

        Map<String,String> requestParams=new HashMap<>();
        // Each field goes through setRequestParam, so a null or empty value leaves its key out
        // entirely; for example, a flight whose share number is empty sends no sharefn parameter.
        setRequestParam(requestParams, "depart", this.tripModel.getDepartCity().getName());
        setRequestParam(requestParams,"arrive",this.tripModel.getArriveCity().getName());
        setRequestParam(requestParams,"date",this.tripModel.getDate());
        setRequestParam(requestParams,"fn",this.tripModel.getFlight().getFn());
        setRequestParam(requestParams,"otasign",this.otaModel.getSign());
        setRequestParam(requestParams,"sharefn",this.tripModel.getFlight().getShareFn());

        HttpExecutor.getInstance().getRequest(UIUtils.getContext(),"flightpricecheck",requestParams,
                Plane1stCheckPriceEvent.class,null,this);
    }

    /*
     * 接收首次验价返回EventBus事件
     */
    public void onEventMainThread(Plane1stCheckPriceEvent event){
        unRegisterFromBus();

        // Code 10000 is handled as success and 50001 as a changed price, and both keep the
        // returned data; every other code is a failure.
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
                // A null or empty server message is replaced by a fixed default, so
                // onCheckPriceFailed always receives text.
                if(null==msg||msg.isEmpty())
                    msg="一次验价失败";
                this.checkPriceErrMsg=msg;
                onCheckPriceFailed(this.checkPriceErrMsg);
                break;
        }
    }

    private void setRequestParam(Map<String,String> requestParams,String key,String value){
        if(!TextUtils.isEmpty(value))
            requestParams.put(key,value);
    }

    @Override
    public void setData(Map<String, Object> dataMap) {
        // Looks up the keys ota and trip; a missing key leaves the field null, and a value of
        // another type throws ClassCastException here.
        this.otaModel=(OTAModel)dataMap.get("ota");
        this.tripModel=(TripSingleModel)dataMap.get("trip");
    }

    @Override
    public void clear() {
        super.clear();
        this.otaModel=null;
        this.tripModel=null;
    }
}
