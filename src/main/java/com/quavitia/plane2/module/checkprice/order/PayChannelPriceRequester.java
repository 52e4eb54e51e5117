/*
 * Sends the pay-channel price check from a single eagerly built instance and records the outcome
 * in mode, which starts at 30. submit registers the instance on the default EventBus, serializes
 * requestParams to JSON and posts it as one content form field to paychannelpricecheck. The reply
 * comes back as a Plane3stCheckPriceEvent in onEventMainThread. setRequestParams returns the
 * instance, so the usual order is getInstance().setRequestParams(p).submit(); without it,
 * requestParams keeps whatever was set last.
 */
package com.quavitia.plane2.module.checkprice.order;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.PriceCheckLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class PayChannelPriceRequester {
    private Plane3stCheckPriceRequestParams requestParams;
    private int mode = 30;

    private PayChannelPriceRequester() {
    }

    public static PayChannelPriceRequester getInstance() {
        return instance;
    }

    public void submit() {
        // The check avoids registering twice when submit is called again before a reply arrives,
        // since EventBus rejects a second registration of the same subscriber with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The explicit TypeToken makes Gson serialize by the declared params type rather than by
        // the runtime class.
        String requestContent = new Gson().toJson(requestParams, new TypeToken<Plane3stCheckPriceRequestParams>() {
        }.getType());
        Map<String, String> postParams = new HashMap<>();
        postParams.put("content", requestContent);
        HttpExecutor.getInstance().postFormParams(AppContextUtils.getContext(), "paychannelpricecheck", null, postParams, Plane3stCheckPriceEvent.class, null, PriceCheckLoader.class);
    }

    /**
     * Unregisters first, so each submit handles one reply. Codes 10000 and 50001 set mode
     * to 32, 50002 sets it to 31, and any other code leaves it as it was.
     */
    public void onEventMainThread(Plane3stCheckPriceEvent event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        switch (event.getApiCode()) {
            case 10000:
            case 50001:
                mode = 32;
                break;
            case 50002:
                mode = 31;
                break;
            default:
                break;
        }
    }

    public PayChannelPriceRequester setRequestParams(Plane3stCheckPriceRequestParams requestParams) {
        this.requestParams = requestParams;
        return this;
    }

    /**
     * Built when the class loads, so getInstance never returns null even though this line follows
     * it.
     */
    private static PayChannelPriceRequester instance = new PayChannelPriceRequester();
}
