/*
 * Runs the pay-channel price check and tags the reply with the channel it was made for. confirmPay
 * serializes the params from setParams into one content form field and posts to
 * paychannelpricecheck. It picks the AliPay reply event class for ALIPAY and the WX one for any
 * other channel. onEventMainThread receives either subtype through their shared
 * Plane3stCheckPriceEvent type and uses the concrete class to recover the channel. Code 10000
 * gives SUCCESS, 50001 gives CHANGED and any other code gives FAILED.
 */
package com.quavitia.plane2.module.checkprice.single;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane3stCheckPrice;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.eventbus.Plane3stAliPayCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane3stWXCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.AbstractPriceCheck;
import com.quavitia.plane2.module.checkprice.PriceCheckLoader;
import com.quavitia.plane2.module.checkprice.PriceCheckState;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.HashMap;
import java.util.Map;

public class SinglePayChannelPriceCheck extends AbstractPriceCheck<Plane3stCheckPrice> {
    /**
     * Set only by setParams, under the key plane3stCheckPriceRequest; it is sent as is on every
     * confirmPay.
     */
    private Plane3stCheckPriceRequestParams requestParams;

    public void onEventMainThread(Plane3stCheckPriceEvent event) {
        unregisterEventBus();
        // Stays null when the event is the base type rather than one of the two channel subtypes,
        // which makes the success notice carry the bare result.
        PlanePayChannelFragment.PayChannelType channelType = null;
        if (event instanceof Plane3stWXCheckPriceEvent) {
            channelType = PlanePayChannelFragment.PayChannelType.WX_PAY;
        } else if (event instanceof Plane3stAliPayCheckPriceEvent) {
            channelType = PlanePayChannelFragment.PayChannelType.ALIPAY;
        }
        switch (event.getApiCode()) {
            case 10000:
                state = PriceCheckState.SUCCESS;
                result = event.getData();
                // tag the result with the pay channel the check was made for
                if (channelType != null) {
                    // Listeners get either a Pair of channel and result, or the bare result when
                    // the channel is unknown, so they must handle both shapes.
                    notifyProgress(new Pair(channelType, result));
                } else {
                    notifyProgress(result);
                }
                break;
            case 50001:
                state = PriceCheckState.CHANGED;
                result = event.getData();
                // A changed price is sent as a map so the new result and the server message travel
                // together under these two fixed keys.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("plane3stCheckPriceResult", result);
                map.put("plane3stCheckPriceResultChangeMsg", event.getMsg());
                notifyResult(map);
                break;
            default:
                state = PriceCheckState.FAILED;
                String msg = event.getMsg();
                // A null or empty server message falls back to a fixed default text.
                info = (msg == null || msg.isEmpty())
                        ? "三次验价失败"
                        : msg;
                notifyMessage(info);
                break;
        }
    }

    @Override
    public void confirmPay(PlanePayChannelFragment.PayChannelType payChannelType) {
        registerEventBus();
        String requestContent = new Gson().toJson(requestParams, new TypeToken<Plane3stCheckPriceRequestParams>() {
        }.getType());
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("content", requestContent);
        // Compares by ordinal, so payChannelType must be non-null. Every channel other than
        // ALIPAY, not only WX_PAY, gets the WX event class and is therefore reported as WX_PAY in
        // the reply.
        if (payChannelType.ordinal() == PlanePayChannelFragment.PayChannelType.ALIPAY.ordinal()) {
            HttpExecutor
                    .getInstance().postFormParams(AppContextUtils.getContext(),
                            "paychannelpricecheck", null, postParams,
                            Plane3stAliPayCheckPriceEvent.class, null,
                            PriceCheckLoader.class);
        } else {
            HttpExecutor
                    .getInstance().postFormParams(AppContextUtils.getContext(),
                            "paychannelpricecheck", null, postParams,
                            Plane3stWXCheckPriceEvent.class, null,
                            PriceCheckLoader.class);
        }
    }

    @Override
    public void setParams(Map<String, Object> params) {
        // A missing key leaves requestParams null; Gson then serializes it as the text null.
        requestParams = (Plane3stCheckPriceRequestParams) params.get("plane3stCheckPriceRequest");
    }
}
