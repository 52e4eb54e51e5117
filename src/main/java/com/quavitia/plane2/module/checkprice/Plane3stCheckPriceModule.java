/*
 * Sends the third, pay-channel price check by posting a prepared Plane3stCheckPriceRequest as JSON
 * in the "content" form field to "paychannelpricecheck". submit serializes only the request stored
 * by the single-argument reset, so that reset must come first. The two-argument reset stores the
 * first- and second-stage results on the same shared instance. The reply arrives as a
 * Plane3stCheckPriceEvent, whose handler unregisters and then records success or failure in mode.
 */
package com.quavitia.plane2.module.checkprice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.Plane3stCheckPriceRequest;
import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class Plane3stCheckPriceModule implements ICheckPrice {
    public static final int MODE_3ST_START = 30;
    public static final int MODE_3ST_FAILED = 31;
    public static final int MODE_3ST_SUCC = 32;
    /**
     * Nothing here sets it back to the start value, so after a reply it keeps the last recorded
     * result.
     */
    private int mode = MODE_3ST_START;

    private Plane3stCheckPriceRequest plane3stCheckPriceRequest;
    private Plane1stCheckPrice plane1stCheckPrice;
    private Plane2stCheckPrice plane2stCheckPrice;

    private static Plane3stCheckPriceModule instance = new Plane3stCheckPriceModule();

    private Plane3stCheckPriceModule() {

    }

    public static Plane3stCheckPriceModule getInstance() {
        return instance;
    }

    public Plane3stCheckPriceModule reset(Plane1stCheckPrice the1stCheckPrice,
                                          Plane2stCheckPrice the2stCheckPrice) {
        plane1stCheckPrice = the1stCheckPrice;
        plane2stCheckPrice = the2stCheckPrice;
        return instance;
    }

    /**
     * Returns the shared instance so the call can be chained with submit.
     */
    public Plane3stCheckPriceModule reset(Plane3stCheckPriceRequest plane3strequest) {
        plane3stCheckPriceRequest = plane3strequest;
        return instance;
    }

    @Override
    public void submit() {
        // Registering twice would make EventBus throw, so a repeated submit checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Gson gson = new Gson();
        String content = gson.toJson(plane3stCheckPriceRequest,
                new TypeToken<Plane3stCheckPriceRequest>() {
                }.getType());

        Map<String, String> mapEntity = new HashMap<String, String>();
        mapEntity.put("content", content);

        HttpExecutor.getInstance().postFormParams(UIUtils.getContext(),
                "paychannelpricecheck", null, mapEntity,
                Plane3stCheckPriceEvent.class, null,
                this);
    }

    public void onEventMainThread(Plane3stCheckPriceEvent event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Codes 10000 and 50001 count as success and 50002 as failure; any other code, such as
        // 40000, leaves mode at its previous value.
        switch (event.getApiCode()) {
            case 10000:
            case 50001:
                mode = MODE_3ST_SUCC;
                break;
            case 50002:
                mode = MODE_3ST_FAILED;
                break;
        }

    }
}
