/*
 * One end-to-end round-trip booking, followed by two focused checks: the round-trip time filter
 * and the cashier layout's drag gesture. The flow starts each screen from the intent the previous
 * screen sent, using Screens.sentBy and start, and records it in Screens' opened list so that
 * stopServers can tear all of them down. Because the backend answers on other threads, await is
 * used wherever a screen waits for data. Lifecycle helpers such as coveredAndUncovered imitate
 * what the system does between screens. A fresh travel day per booking keeps this run's bookings
 * from competing for the same seats.
 */
package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.round.PlaneRoundFlight2;
import com.quavitia.plane2.commitOrder.PlanePassengerManagerActivity;
import com.quavitia.plane2.commitOrder.PlaneRoundCommitOrderActivity;
import com.quavitia.plane2.otaList.PlaneRoundOtaListActivity;
import com.quavitia.plane2.ui.activity.PlanePaySuccActivity;
import com.quavitia.plane2.ui.activity.round.PlaneRoundCashierActivity;
import com.quavitia.plane2.ui.activity.round.PlaneRoundOrderDetailActivity;
import com.quavitia.plane2.ui.activity.round.PlaneRoundFlightListActivity;
import com.quavitia.plane2.ui.activity.view.CashierLayoutView;
import com.quavitia.plane2.ui.activity.view.PlaneRoundFlightListFilterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Store;

/** The round-trip booking: flight pairs → agencies → order form → round cashier → result → round order detail. */
@RunWith(RobolectricTestRunner.class)
public class RoundTripFlowTest {

    @Before
    public void servers() {
        // Sets the default time zone to Asia/Shanghai after saving the old one, starts the
        // backend, binds the query service, replaces the event bus and runs the data sync module
        // again.
        startServers();
    }

    @After
    public void restore() {
        // Destroys the screens opened through Screens, newest first, then restores the saved time
        // zone.
        stopServers();
    }

    @Test
    public void roundTripIsBookedPaidAndShownInItsDetail() throws Exception {
        // A plain activity stands in for the caller, so launch can start the flight list from it
        // and sentBy can pick up the intent.
        Activity caller = host();
        // freshTravelDay cycles from 20 to 170, so this booking's outbound day is one no earlier
        // booking of the run used; the return is four days later.
        int go = freshTravelDay();
        PlaneRoundFlightListActivity.launch(caller, city("BJS", "北京"), city("SHA", "上海"), daysAhead(go), daysAhead(go + 4));
        final PlaneRoundFlightListActivity flights = start(PlaneRoundFlightListActivity.class, sentBy(caller));
        // The result list is a pull-to-refresh wrapper, and getRefreshableView gives the ListView
        // inside it.
        final ListView list = (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshBase) flights.findViewById(R.id.mResultList)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int row = list.getHeaderViewsCount();
        // Clicks the first data row, passing its adapter id the way a real tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        idle();

        final PlaneRoundOtaListActivity otas = start(PlaneRoundOtaListActivity.class, sentBy(flights));
        final ListView otaList = (ListView) otas.findViewById(R.id.ota_list_view);
        // Waits for at least two items, because position 1 is the one clicked below.
        await(() -> otaList.getAdapter() != null && otaList.getAdapter().getCount() > 1);
        // The texts() string is the failure message, so a missing city name shows everything the
        // screen did display.
        assertNotNull(texts(root(otas)), text(root(otas), "北京"));
        otaList.performItemClick(otaList.getAdapter().getView(1, null, otaList), 1, 1);
        idle();

        final PlaneRoundCommitOrderActivity form = start(PlaneRoundCommitOrderActivity.class, sentBy(otas));
        // The adult price label appears once the form has received the chosen offer.
        await(() -> text(root(form), "成人票￥") != null);
        click(root(form), "添加乘机人");
        final Intent addPassenger = await(() -> shadowOf(form).getNextStartedActivity());
        final PlanePassengerManagerActivity add = start(PlanePassengerManagerActivity.class, addPassenger);
        field(root(add), "乘机人姓名").setText("赵六");
        // field returns the first shown edit text, in depth-first order, whose hint contains the
        // given text, so this generic hint must lead to the ID number field before any other field
        // that uses it.
        field(root(add), "必填").setText("11010519491231002X");
        add.findViewById(R.id.mSubmitBtn).performClick();
        await(() -> add.isFinishing());
        // Asserts that the passenger page is finishing, then delivers its result code and data to
        // the form for that request.
        returnResult(form, addPassenger, add);
        ((EditText) form.findViewById(R.id.mContactEdit)).setText("李四");
        ((EditText) form.findViewById(R.id.mContactPhoneEdit)).setText("13800138000");
        // The total is read before submitting, so the cashier and the order detail can both be
        // compared with it.
        String formTotal = ((TextView) form.findViewById(R.id.mAmountLabel)).getText().toString();
        form.findViewById(R.id.mSubmitOrderBtn).performClick();
        Intent cashier = await(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(PlaneRoundCashierActivity.class.getName(), cashier.getComponent().getClassName());
        final PlaneRoundCashierActivity pay = start(PlaneRoundCashierActivity.class, cashier);
        // The cashier intent carries the order id inside its activityParam bundle.
        final String orderId = cashier.getBundleExtra("activityParam").getString("orderId");
        await(() -> text(root(pay), "订单号：" + orderId) != null && text(root(pay), "银行卡支付") != null);
        assertNotNull(texts(root(pay)), text(root(pay), "航意险2份"));
        // the backend charges the total the form showed
        assertEquals(formTotal, ((TextView) pay.findViewById(R.id.mAmountLabel)).getText().toString());

        // Alipay leaves it unpaid; paid meanwhile (the test marks it), the status check made when
        // Alipay's pay screen leaves the cashier opens the result
        pay.findViewById(R.id.channel_alipay).performClick();
        idle();
        pay.findViewById(R.id.mSubmitOrderBtn).performClick();
        // The Alipay attempt under test ends with the cancel toast, which leaves the order unpaid.
        await(() -> "支付取消，请重新支付".equals(ShadowToast.getTextOfLatestToast()));
        // The backend store marks the order paid behind the cashier's back, so only the cashier's
        // status check can notice it.
        Store.markPaid(orderId);
        // A pause followed by a resume, as when a see-through pay screen opens over the cashier
        // and closes again.
        coveredAndUncovered(pay);
        // Each poll sleeps 200 ms of real time for the backend threads, then advances the looper
        // clock by one second so delayed posts run, and then looks for the result screen's intent.
        Intent succ = await(() -> {
            Thread.sleep(200);
            pass(1000);
            return shadowOf(pay).getNextStartedActivity();
        });
        assertEquals(PlanePaySuccActivity.class.getName(), succ.getComponent().getClassName());
        final PlanePaySuccActivity done = start(PlanePaySuccActivity.class, succ);
        assertNotNull(texts(root(done)), text(root(done), "继续预订"));
        done.findViewById(R.id.mOrderDetailBtn).performClick();
        Intent detailIntent = sentBy(done);
        final PlaneRoundOrderDetailActivity detail = start(PlaneRoundOrderDetailActivity.class, detailIntent);
        await(() -> text(root(detail), "赵六") != null);
        assertNotNull(texts(root(detail)), text(root(detail), "已出票"));
        // The detail must show the same total the form showed.
        assertEquals(formTotal, ((TextView) detail.findViewById(R.id.mAmountLabel)).getText().toString());
    }

    @Test
    public void midnightFlightPassesTheEveningFilterItIsOfferedUnder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlaneRoundFlightListFilterView filter = new PlaneRoundFlightListFilterView(activity);
        PlaneRoundFlight2 flight = new PlaneRoundFlight2();
        // The segment is an inner class, so it is created through the flight instance.
        PlaneRoundFlight2.PlaneRoundFlight2Segment go = flight.new PlaneRoundFlight2Segment();
        go.setDepartTime("00:00");
        flight.setForwardSegment(go);
        // The return segment is left with no depart time; only the outbound time is set.
        flight.setBackwardSegment(flight.new PlaneRoundFlight2Segment());
        ArrayList<PlaneFlight2> flights = new ArrayList<PlaneFlight2>(Arrays.asList(flight));
        // The third entry of the time filter items, which the test name calls the evening option.
        String evening = activity.getResources().getStringArray(R.array.plane_round_filter_time_items)[2];
        // The other two filter lists are empty, so only the time filter decides the outcome.
        assertTrue(filter.hasFlights(flights, new ArrayList<String>(Arrays.asList(evening)),
                new ArrayList<String>(), new ArrayList<String>()));
    }

    @Test
    public void payChannelFloatOpensWhenTheDragEndsWithAStillMove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CashierLayoutView layout = new CashierLayoutView(activity);
        // A content child plus a float view; the float is the part that the drag opens.
        layout.addView(new LinearLayout(activity));
        layout.setFloatView(new RelativeLayout(activity));
        // The drag below goes to y = 400, well past this limit of 200.
        layout.setMaxY(200);
        final boolean[] opened = {false};
        layout.setScrollViewListener(new CashierLayoutView.ScrollViewListener() {
            public void onScrolled(CashierLayoutView v, int x, int y, int oldx, int oldy) {}
            // The assignment sets the flag and also returns true as the listener's answer.
            public boolean onFloatOpened() { return opened[0] = true; }
            public boolean onFloatClosed() { return false; }
        });
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A down at y 0, a move to 400, a second move that stays at 400 (the still move), then an
        // up at 400.
        float[] ys = {0, 400, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            // Each event is one millisecond after the one before, all at x 0.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 0, ys[i], 0));
        }
        assertTrue(opened[0]);
    }
}
