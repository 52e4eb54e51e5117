/*
 * Robolectric test of how the one-way pay-channel price check routes backend answers to its
 * listener. The test calls onEventMainThread directly with hand-built events instead of going
 * through the network or the bus. Each case uses a fresh check and Recorder, so one outcome cannot
 * leak into the next.
 */
package com.quavitia.plane2.module.checkprice.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.Pair;

import com.quavitia.plane2.bean.Plane3stCheckPrice;
import com.quavitia.plane2.eventbus.Plane3stAliPayCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane3stWXCheckPriceEvent;
import com.quavitia.plane2.module.checkprice.PriceCheckListener;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceCheckDispatchTest {

    /**
     * Keeps the last onSuccess data as goOn, the onResult payload as ask, and the onMessage text;
     * onStart is ignored.
     */
    static class Recorder implements PriceCheckListener {
        Object goOn, ask;
        String message;

        public void onStart() {
        }

        public void onResult(Object params) {
            ask = params;
        }

        public void onMessage(String message) {
            this.message = message;
        }

        public void onSuccess(Object data) {
            goOn = data;
        }
    }

    /**
     * A passed check goes on at once (onSuccess, the pay path of the cashier's listener) with the
     * channel it was made for; a changed price asks first (onResult) with the server's message.
     */
    @Test
    public void passedAndChangedChecksReachTheirCallbacks() {
        SinglePayChannelPriceCheck check = new SinglePayChannelPriceCheck();
        Recorder recorder = new Recorder();
        check.addListener(recorder);
        Plane3stAliPayCheckPriceEvent passed = new Plane3stAliPayCheckPriceEvent();
        // Apicode "10000" counts as passed: the data reaches onSuccess paired with the channel of
        // the event type, which is ALIPAY for the Alipay event.
        passed.setApicode("10000");
        Plane3stCheckPrice data = new Plane3stCheckPrice();
        passed.setData(data);
        check.onEventMainThread(passed);
        Pair pair = (Pair) recorder.goOn;
        assertEquals(PlanePayChannelFragment.PayChannelType.ALIPAY, pair.first);
        assertSame(data, pair.second);
        assertNull(recorder.ask);

        check = new SinglePayChannelPriceCheck();
        recorder = new Recorder();
        check.addListener(recorder);
        Plane3stWXCheckPriceEvent changed = new Plane3stWXCheckPriceEvent();
        // Apicode "50001" counts as a changed price: onResult gets a map with the result under
        // "plane3stCheckPriceResult" and the server message under
        // "plane3stCheckPriceResultChangeMsg".
        changed.setApicode("50001");
        changed.setMsg("价格已变化");
        changed.setData(data);
        check.onEventMainThread(changed);
        Map map = (Map) recorder.ask;
        assertSame(data, map.get("plane3stCheckPriceResult"));
        assertEquals("价格已变化", map.get("plane3stCheckPriceResultChangeMsg"));
        assertNull(recorder.goOn);

        check = new SinglePayChannelPriceCheck();
        recorder = new Recorder();
        check.addListener(recorder);
        Plane3stWXCheckPriceEvent failed = new Plane3stWXCheckPriceEvent();
        // Code "10006", with no data and no message, ends in onMessage with a fixed failure text
        // from the check itself.
        failed.setApicode("10006");
        check.onEventMainThread(failed);
        assertEquals("三次验价失败", recorder.message);
    }
}
