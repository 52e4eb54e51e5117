/*
 * Walks a new user from registration through booking, the order list and the cashier to the
 * promo-code pay page. Each screen is started from the intent the previous one queued. The answer
 * to paying with a code is caught on the EventBus by PayAnswer, which is registered only around
 * the pay click. Its code and message are then compared with the amount the cashier showed.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;

import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


@RunWith(RobolectricTestRunner.class)
public class MyPromocodePayActivityTest {

    /** Keeps the pay check's answer as the app receives it. */
    public static class PayAnswer {
        /**
         * Null until the bus delivers an event; a later event would replace an earlier one.
         */
        Plane3stCheckPriceEvent event;

        /**
         * EventBus finds this method by its name and event type and calls it on the main thread.
         */
        public void onEventMainThread(Plane3stCheckPriceEvent e) {
            event = e;
        }
    }

    /** Waits until the activity has started cls. */
    private static void started(android.app.Activity from, Class<?> cls) {
        PlaneScreens.waitFor(() -> {
            // peek leaves the intent queued, so the caller can still take it afterwards with
            // getNextStartedActivity.
            Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
            return next != null && cls.getName().equals(next.getComponent().getClassName());
        });
    }

    /**
     * A new user's unpaid order: the cashier's promo-code channel opens this page with the user's
     * codes, and paying with the chosen code lowers what the order costs.
     */
    @Test
    public void cashierPromoCodeLowersOrderAmount() {
        PlaneScreens.connect();
        // "138" plus a zero-padded random 8-digit number gives an 11-digit phone, so each run
        // registers a user the backend has not seen.
        String phone = "138" + String.format("%08d", (int) (Math.random() * 1e8));
        PlaneLoginActivity login = PlaneScreens.start(PlaneLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneLoginActivity.class));
        long t = SystemClock.uptimeMillis();
        // The register header is pressed with a bare ACTION_DOWN at (1,1), as PlaneAccountTest
        // does when registering, before the form is filled.
        login.findViewById(R.id.header_register).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((EditText) login.findViewById(R.id.uname)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("abc123");
        ((CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        // The login screen finishes once the backend has accepted the registration.
        PlaneScreens.waitFor(login::isFinishing);

        // Leaves an unpaid order for this user, which the order list then shows.
        PlaneBookingChainTest.fillAndSubmitOrder();
        PlaneOrdersActivity orders = PlaneScreens.start(PlaneOrdersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneOrdersActivity.class));
        final ListView list = (ListView) orders.findViewById(R.id.mResultList);
        PlaneScreens.waitFor(() -> list.getAdapter().getCount() > 0);
        PlaneScreens.clickRow(list, 0);
        // Tapping the first order queues the cashier intent, which is taken here and started by
        // hand.
        Intent toCashier = Shadows.shadowOf(orders).getNextStartedActivity();

        PlaneOrderCashierActivity cashier = PlaneScreens.start(PlaneOrderCashierActivity.class, toCashier);
        // The promo-code channel is polled for until it is shown, since the cashier loads its
        // channels asynchronously.
        PlaneScreens.waitFor(() -> {
            View f = cashier.findViewById(R.id.channel_favorable_container);
            return f != null && f.isShown();
        });
        // The amount label holds a bare integer, which is the base for both price checks below.
        int amount = Integer.parseInt(PlaneScreens.text(cashier.getWindow().getDecorView(), R.id.mAmountLabel));
        cashier.findViewById(R.id.channel_favorable_container).performClick();
        PlaneScreens.idle();
        PlaneScreens.clickText(cashier, "下一步");
        // The next step starts the promo page asynchronously, so its intent is awaited before
        // being taken.
        started(cashier, MyPromocodePayActivity.class);
        Intent toPromo = Shadows.shadowOf(cashier).getNextStartedActivity();

        MyPromocodePayActivity pay = PlaneScreens.start(MyPromocodePayActivity.class, toPromo);
        // the channel hands this order's pay-check parameters on
        assertEquals("订单总额：¥" + amount, PlaneScreens.text(pay.getWindow().getDecorView(), R.id.TV_price));
        ViewGroup codes = (ViewGroup) pay.findViewById(R.id.LL_promocode);
        // The new user has exactly one code, and its text starts with KX.
        assertEquals(1, codes.getChildCount());
        String code = PlaneScreens.text(pay.getWindow().getDecorView(), R.id.ET_promocode);
        assertTrue(code.startsWith("KX"));
        PayAnswer answer = new PayAnswer();
        // Registered just before the click so that only this payment's answer is kept.
        EventBus.getDefault().register(answer);
        pay.findViewById(R.id.RL_pay).performClick();
        // The page finishes once the answer has been posted.
        PlaneScreens.waitFor(pay::isFinishing);
        EventBus.getDefault().unregister(answer);
        // The answer says the amount moved, to the amount less the code's 20 yuan.
        assertEquals(50001, answer.event.getApiCode());
        // With an order amount of 500 the expected message would name 480 yuan.
        assertEquals("订单金额已变为" + (amount - 20) + "元", answer.event.getMsg());
    }
}
