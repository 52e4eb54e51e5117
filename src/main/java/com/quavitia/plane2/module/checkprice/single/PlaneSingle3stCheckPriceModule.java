/*
 * Runs the third price check: setData stores a ready-built Plane3stCheckPriceRequest, and
 * checkPrice serializes it with Gson and posts it as the form field content to
 * paychannelpricecheck. onEventMainThread maps the reply onto the inherited status, result and
 * error fields before calling the matching callback. Unlike the first two stages, the request is
 * not assembled here but supplied whole by the caller.
 */
package com.quavitia.plane2.module.checkprice.single;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane3stCheckPrice;
import com.quavitia.plane2.bean.Plane3stCheckPriceRequest;
import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.BaseCheckPriceModule;
import com.quavitia.plane2.module.checkprice.CheckPriceModuleController;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceType;

import java.util.HashMap;
import java.util.Map;

/*
 * 单程三次验价
 */
public class PlaneSingle3stCheckPriceModule extends BaseCheckPriceModule<Plane3stCheckPrice> {
    private Plane3stCheckPriceRequest plane3stCheckPriceRequest;

    public PlaneSingle3stCheckPriceModule(CheckPriceModuleController checkPriceModuleController) {
        this.checkPriceController=checkPriceModuleController;
        this.checkPriceType=PlaneCheckPriceType.THIRD;
    }

    /*
     * 获取三次验价返回数据
     */
    public void onEventMainThread(Plane3stCheckPriceEvent event){
        unRegisterFromBus();

        // 10000 is treated as success; any code other than 10000 and 50001 is a failure.
        switch(event.getApiCode()){
            case 10000:
                this.checkPriceStatus=PlaneCheckPriceStatus.SUCCESS;
                this.checkPriceResult=event.getData();
                onCheckPriceSuccess(this.checkPriceResult);
                break;

            case 50001:
                this.checkPriceStatus=PlaneCheckPriceStatus.CHANGED;
                this.checkPriceResult=event.getData();
                // For a changed price the callback receives a map holding both the new result and
                // the server's message under two fixed keys, not the bare result; the message is
                // passed as returned, even when null or empty.
                Map<String,Object> checkResultDataMap=new HashMap<>();
                checkResultDataMap.put("plane3stCheckPriceResult",this.checkPriceResult);
                checkResultDataMap.put("plane3stCheckPriceResultChangeMsg",event.getMsg());
                onCheckPriceChanged(checkResultDataMap);
                break;

            default:
                this.checkPriceStatus=PlaneCheckPriceStatus.FAILED;
                String msg=event.getMsg();
                // A null or empty message becomes a fixed default, so the failure callback always
                // receives text.
                if(null==msg||msg.isEmpty())
                    msg="三次验价失败";
                this.checkPriceErrMsg=msg;
                onCheckPriceFailed(this.checkPriceErrMsg);
                break;
        }
    }

    @Override
    public void checkPrice() {
        registerToBus();

        // The request is serialized exactly as supplied; nothing is validated or filled in here.
        String content=new Gson().toJson(this.plane3stCheckPriceRequest,new TypeToken<Plane3stCheckPriceRequest>(){}.getType());

        Map<String,String> mapEntity=new HashMap<>();
        mapEntity.put("content",content);

        HttpExecutor.getInstance().postFormParams(UIUtils.getContext(),"paychannelpricecheck",null,mapEntity,
                Plane3stCheckPriceEvent.class,null,this);
    }

    @Override
    public void setData(Map<String, Object> dataMap) {
        // Reads the key plane3stCheckPriceRequest; a missing key leaves the request null.
        this.plane3stCheckPriceRequest=(Plane3stCheckPriceRequest)dataMap.get("plane3stCheckPriceRequest");
    }
}
