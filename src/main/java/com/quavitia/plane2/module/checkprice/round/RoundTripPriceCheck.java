/*
 * Runs the round-trip flight price check as a GET request to roundtripflightpricecheck. Its only
 * possible parameter is the ota sign, sent as otasign. setParams supplies the OtaInfo under the
 * key ota. confirmPay sets START and notifies listeners before sending. onEventMainThread maps
 * reply code 10000 to SUCCESS, 50001 to CHANGED and every other code to FAILED. release clears the
 * OtaInfo, so setParams must run again before another check.
 */
package com.quavitia.plane2.module.checkprice.round;

import android.text.TextUtils;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.round.PlaneRound1stCheckPrice;
import com.quavitia.plane2.eventbus.round.GetRoundTripFlightCheckPriceEvent;
import com.quavitia.plane2.model.OtaInfo;
import com.quavitia.plane2.module.checkprice.AbstractPriceCheck;
import com.quavitia.plane2.module.checkprice.PriceCheckState;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.HashMap;
import java.util.Map;

public class RoundTripPriceCheck extends AbstractPriceCheck<PlaneRound1stCheckPrice> {
    private OtaInfo ota;

    @Override
    public void confirmPay(PlanePayChannelFragment.PayChannelType payChannel) {
        registerEventBus();
        state = PriceCheckState.START;
        notifyStarted();
        HashMap<String, String> params = new HashMap<>();
        // A null or empty sign leaves params empty, so the request goes out with no query
        // parameters at all.
        putIfNotEmpty(params, "otasign", ota.getSign());
        HttpExecutor.getInstance().getRequest(AppContextUtils.getContext()
                , "roundtripflightpricecheck", params
                , GetRoundTripFlightCheckPriceEvent.class
                , null, this);
    }

    public void onEventMainThread(GetRoundTripFlightCheckPriceEvent event) {
        // Unregisters before handling, so each request gets a single reply handled.
        unregisterEventBus();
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
                // A null or empty server message is replaced by a fixed default text, so info is
                // never null or empty here.
                info = (msg == null || msg.isEmpty())
                        ? "一次验价失败"
                        : msg;
                notifyMessage(info);
                break;
        }
    }

    private void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    @Override
    public void setParams(Map<String, Object> params) {
        ota = (OtaInfo) params.get("ota");
    }

    @Override
    public void release() {
        super.release();
        ota = null;
    }
}
