/*
 * Runs the first price check of a round trip. setData takes an OTAModel from the "ota" key.
 * checkPrice subscribes to EventBus, sets START, notifies listeners and sends a GET request
 * carrying the OTA sign. onEventMainThread handles the GetRoundTripFlightCheckPriceEvent response:
 * it unsubscribes, then maps the API code to SUCCESS, CHANGED or FAILED, storing the result or
 * message before notifying listeners.
 */
package com.quavitia.plane2.module.checkprice.round;

import android.text.TextUtils;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.round.PlaneRound1stCheckPrice;
import com.quavitia.plane2.eventbus.round.GetRoundTripFlightCheckPriceEvent;
import com.quavitia.plane2.model.OTAModel;
import com.quavitia.plane2.module.checkprice.BaseCheckPriceModule;
import com.quavitia.plane2.module.checkprice.CheckPriceModuleController;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceType;

import java.util.HashMap;
import java.util.Map;

public class PlaneRound1stCheckPriceModule extends BaseCheckPriceModule<PlaneRound1stCheckPrice> {

    private OTAModel otaModel;

    public PlaneRound1stCheckPriceModule(CheckPriceModuleController checkPriceModuleController) {

        checkPriceController = checkPriceModuleController;
        checkPriceType = PlaneCheckPriceType.FIRST;
    }

    @Override
    public void setData(Map<String, Object> dataMap) {

        // setData must be called with an OTAModel under "ota" before checkPrice, because
        // checkPrice reads the sign from it without a null check.
        otaModel = (OTAModel)dataMap.get("ota");
    }

    @Override
    public void checkPrice(){

        // 订阅事件
        registerToBus();

        checkPriceStatus = PlaneCheckPriceStatus.START;
        onCheckPriceStart();


        Map<String, String> requestParams = new HashMap<>();
        // An empty or null sign is left out of the parameters rather than sent as an empty value.
        setRequestParam(requestParams, "otasign", otaModel.getSign());

        // The module subscribed before this request, so the GetRoundTripFlightCheckPriceEvent
        // passed here can reach onEventMainThread.
        HttpExecutor.getInstance().getRequest(UIUtils.getContext(),
                "roundtripflightpricecheck",
                requestParams,
                GetRoundTripFlightCheckPriceEvent.class,
                null,
                this);
    }


    public void onEventMainThread(GetRoundTripFlightCheckPriceEvent event) {

        // After this, another event of this type is ignored by this module until checkPrice
        // subscribes it again.
        unRegisterFromBus();

        // Code 10000 means success and 50001 means a changed price; both store the event data as
        // the result. Any other code is a failure.
        switch (event.getApiCode()) {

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

                    // Used only when the server sends no message, so listeners always get a
                    // non-empty text.
                    msg = "一次验价失败";
                }

                checkPriceErrMsg = msg;
                onCheckPriceFailed(checkPriceErrMsg);
                break;
            }
        }
    }

    private void setRequestParam(Map<String, String> requestParams, String key, String value){

        if(!TextUtils.isEmpty(value)){
            requestParams.put(key, value);
        }
    }

    @Override
    public void clear() {
        super.clear();

        // After clear, setData must run again before another checkPrice.
        otaModel = null;
    }

}
