/*
 * Runs the one-way flight price check as a GET request to flightpricecheck, built from the OtaInfo
 * and OneWayRequest passed in through setParams. confirmPay sets START and notifies listeners,
 * then adds each query value only when it is non-empty. onEventMainThread maps reply code 10000 to
 * SUCCESS with notifyProgress, 50001 to CHANGED with notifyResult, and every other code to FAILED
 * with notifyMessage. release clears both inputs.
 */
package com.quavitia.plane2.module.checkprice.single;

import android.text.TextUtils;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.eventbus.Plane1stCheckPriceEvent;
import com.quavitia.plane2.model.OneWayRequest;
import com.quavitia.plane2.model.OtaInfo;
import com.quavitia.plane2.module.checkprice.AbstractPriceCheck;
import com.quavitia.plane2.module.checkprice.PriceCheckState;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.HashMap;
import java.util.Map;

public class SingleFlightPriceCheck extends AbstractPriceCheck<Plane1stCheckPrice> {
    private OtaInfo ota;
    private OneWayRequest trip;

    @Override
    public void confirmPay(PlanePayChannelFragment.PayChannelType payChannel) {
        registerEventBus();
        state = PriceCheckState.START;
        notifyStarted();

        HashMap<String, String> params = new HashMap<>();
        // Each value is sent only when it is non-empty, so a missing code, date or flight number
        // simply drops its key. The getter chains still need trip, its departure, arrival and
        // flight to be non-null.
        putIfNotEmpty(params, "depart", trip.getDeparture().getCode());
        putIfNotEmpty(params, "arrive", trip.getArrival().getCode());
        putIfNotEmpty(params, "date", trip.getCity());
        putIfNotEmpty(params, "fn", trip.getFlight().getFlightNo());
        putIfNotEmpty(params, "otasign", ota.getSign());
        putIfNotEmpty(params, "sharefn", trip.getFlight().getTerminal());
        HttpExecutor.getInstance().getRequest(AppContextUtils.getContext()
                , "flightpricecheck", params
                , Plane1stCheckPriceEvent.class
                , null, this);
    }

    public void onEventMainThread(Plane1stCheckPriceEvent event) {
        unregisterEventBus();
        // Only codes 10000 and 50001 store the event data in result; a failure keeps the previous
        // result and sets info instead.
        switch (event.getApiCode()) {
            case 10000:
                state = PriceCheckState.SUCCESS;
                result = event.getData();
                notifyProgress(result);
                break;
            case 50001:
                state = PriceCheckState.CHANGED;
                result = event.getData();
                notifyResult(result);
                break;
            default:
                state = PriceCheckState.FAILED;
                String msg = event.getMsg();
                // A null or empty server message falls back to a fixed default text, so info is
                // never null or empty on failure.
                info = (msg == null || msg.isEmpty())
                        ? "一次验价失败"
                        : msg;
                notifyMessage(info);
                break;
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so neither is ever put into the query
     * map.
     */
    private void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    @Override
    public void setParams(Map<String, Object> params) {
        // The keys must be ota and trip. A missing key leaves its field null, and confirmPay then
        // fails on its first dereference.
        ota = (OtaInfo) params.get("ota");
        trip = (OneWayRequest) params.get("trip");
    }

    @Override
    public void release() {
        // The parent cleanup runs first; after this, confirmPay cannot run until setParams
        // supplies new values.
        super.release();
        ota = null;
        trip = null;
    }
}
