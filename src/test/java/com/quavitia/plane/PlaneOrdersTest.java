/*
 * Submits an order through the booking chain helper and then opens the orders screen under
 * Robolectric. It waits for the list, taps the first order, and checks that the screen would start
 * the cashier. It then switches to the phone search, requests an SMS code, and reads the code from
 * the backend Store. It types the code and waits for the search screen's intent, which it starts
 * to check that at least one order is found.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class PlaneOrdersTest {

    /** The user center's orders list this device's order and open it; the search finds it by phone and SMS code. */
    @Test
    public void ordersListedAndFoundByPhone() {
        PlaneScreens.connect();
        // The order comes from the booking chain test's static helper, so this test depends on
        // that flow succeeding.
        PlaneBookingChainTest.fillAndSubmitOrder();

        PlaneOrdersActivity orders = PlaneScreens.start(PlaneOrdersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneOrdersActivity.class));
        final ListView list = (ListView) orders.findViewById(R.id.mResultList);
        PlaneScreens.waitFor(() -> list.getAdapter().getCount() > 0);
        PlaneScreens.clickRow(list, 0);
        // The order waits for payment, so it opens at the cashier.
        assertEquals(PlaneOrderCashierActivity.class.getName(),
                Shadows.shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN event on the search header switches the screen to its phone search
        // fields.
        orders.findViewById(R.id.header_search).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((EditText) orders.findViewById(R.id.ET_phone)).setText("13900001111");
        orders.findViewById(R.id.Btn_code).performClick();
        // The backend Store records the code sent to each number, so the test polls until a code
        // exists and then types it in.
        PlaneScreens.waitFor(() -> Store.smsTo("13900001111") != null);
        ((EditText) orders.findViewById(R.id.ET_yanzhengma)).setText(Store.smsTo("13900001111"));
        orders.findViewById(R.id.search).performClick();
        // The helper peeks while waiting, so the matching intent stays queued until
        // getNextStartedActivity consumes it below.
        PlaneScreens.waitFor(() -> {
            Intent next = Shadows.shadowOf(orders).peekNextStartedActivity();
            return next != null && PlaneOrdersWithSearchActivity.class.getName().equals(next.getComponent().getClassName());
        });
        PlaneOrdersWithSearchActivity found = PlaneScreens.start(PlaneOrdersWithSearchActivity.class,
                Shadows.shadowOf(orders).getNextStartedActivity());
        assertTrue(((ListView) found.findViewById(R.id.mResultList)).getAdapter().getCount() > 0);
    }
}
