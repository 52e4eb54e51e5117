/*
 * Sends the third price check, for the payment channel, using one shared instance. The caller
 * supplies the request parameters through reset(Plane3stCheckPriceRequestParams). execute
 * serializes them with Gson and posts them as a content form field to paychannelpricecheck. The
 * reply handler unregisters and records the outcome in mode.
 */
package com.quavitia.plane2.module.checkprice.order;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 3次验价执行者
 */
public class Plane3StOrderCheckPriceExecuteImpl implements IOrderCheckPriceExecute {
    public static final int MODE_3ST_START = 30;
    public static final int MODE_3ST_FAILED = 31;
    public static final int MODE_3ST_SUCC = 32;
    private static Plane3StOrderCheckPriceExecuteImpl instance = new Plane3StOrderCheckPriceExecuteImpl();

    private Plane1stCheckPrice plane1stCheckPrice;
    private Plane2stCheckPrice plane2stCheckPrice;
    /**
     * Not reset by either reset method or by execute, so it keeps the last outcome until a new
     * reply changes it.
     */
    private int mode = MODE_3ST_START;
    /***************************************************************************
     * 请求报文内容
     ***************************************************************************/
    private Plane3stCheckPriceRequestParams plane3StCheckPriceRequestParams;

    private Plane3StOrderCheckPriceExecuteImpl() {
    }

    public static Plane3StOrderCheckPriceExecuteImpl getInstance() {
        return instance;
    }

    /**
     * This overload does not touch the request parameters, which only the other reset sets.
     */
    public Plane3StOrderCheckPriceExecuteImpl reset(Plane1stCheckPrice plane1stCheckPrice, Plane2stCheckPrice plane2stCheckPrice) {
        this.plane1stCheckPrice = plane1stCheckPrice;
        this.plane2stCheckPrice = plane2stCheckPrice;
        return instance;
    }

    @Override
    public void execute() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // If no parameters were set, Gson serializes the null value as the text null.
        String content = new Gson().toJson(plane3StCheckPriceRequestParams, new TypeToken<Plane3stCheckPriceRequestParams>() {
        }.getType());

        Map<String, String> mapEntity = new HashMap<String, String>();
        mapEntity.put("content", content);

        HttpExecutor.getInstance().postFormParams(UIUtils.getContext(),
                "paychannelpricecheck", null,
                mapEntity, Plane3stCheckPriceEvent.class, null, this);
    }

    public void onEventMainThread(Plane3stCheckPriceEvent event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Only 50002 marks failure and only 10000 or 50001 mark success; any other code leaves
        // mode unchanged.
        switch (event.getApiCode()) {
            case 50002:
                mode = MODE_3ST_FAILED;
                break;
            case 10000:
            case 50001://验证通过
                mode = MODE_3ST_SUCC;
                break;
        }
    }

    /**
     * Returns this, which is the same shared instance, so calls can be chained into execute.
     */
    public Plane3StOrderCheckPriceExecuteImpl reset(Plane3stCheckPriceRequestParams plane3strequest) {
        this.plane3StCheckPriceRequestParams = plane3strequest;
        return this;
    }
}
