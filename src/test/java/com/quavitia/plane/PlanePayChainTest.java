package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.ui.activity.PlaneMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

/** The older pay screens, from the confirm page on, each run by the intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class PlanePayChainTest {

    @Before
    public void setUp() {
        PlaneScreens.connect();
    }

    /** Confirms the submitted order's price and opens the pay page. */
    private static Intent confirmAndPay() {
        Intent confirm = PlaneBookingChainTest.fillAndSubmitOrder();
        PlaneOrderDetailActivity detail = PlaneScreens.start(PlaneOrderDetailActivity.class, confirm);
        detail.findViewById(R.id.ok).performClick();
        PlaneScreens.waitFor(detail::isFinishing);
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PlaneEnsurePayActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent checkStatus(Intent pay) {
        PlaneEnsurePayActivity ensure = PlaneScreens.start(PlaneEnsurePayActivity.class, pay);
        // Without the wallet app the order is paid on the cashier's web page.
        ShadowActivity.IntentForResult web = Shadows.shadowOf(ensure).getNextStartedActivityForResult();
        assertEquals(PlaneWebPayActivity.class.getName(), web.intent.getComponent().getClassName());
        assertTrue(web.intent.getStringExtra("pay_url").length() > 0);
        ensure.findViewById(R.id.sucess_pay_button).performClick();
        PlaneScreens.waitFor(ensure::isFinishing);
        return Shadows.shadowOf(ensure).getNextStartedActivity();
    }

    /** An order the cashier did not take payment for leads to the failure page with its number. */
    @Test
    public void unpaidOrderShowsFailurePage() {
        Intent failed = checkStatus(confirmAndPay());
        assertEquals(PlaneFaildPayActivity.class.getName(), failed.getComponent().getClassName());
        PlaneFaildPayActivity page = PlaneScreens.start(PlaneFaildPayActivity.class, failed);
        String orderId = ((MainApplication) page.getApplication()).getSearchParams().getOrderId();
        assertEquals("订单号：" + orderId, ((TextView) page.findViewById(R.id.order_id_text)).getText().toString());
        page.findViewById(R.id.cancel_pay_button).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * A paid order leads to the success page; finishing there opens the order's detail, and
     * booking the return trip opens the main screen's form with it.
     */
    @Test
    public void paidOrderShowsSuccessPage() {
        Intent pay = confirmAndPay();
        java.util.List<String> ids = Store.orderIds();
        Store.markPaid(ids.get(ids.size() - 1));
        Intent done = checkStatus(pay);
        assertEquals(PlaneSucessPayActivity.class.getName(), done.getComponent().getClassName());
        PlaneSucessPayActivity page = PlaneScreens.start(PlaneSucessPayActivity.class, done);
        PlaneScreens.clickText(page, "  完成  ");
        PlaneScreens.waitFor(page::isFinishing);
        assertEquals(PlaneOrderDetailActivity.class.getName(),
                Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // 预订返程: the main screen's booking form gets the return trip
        PlaneSucessPayActivity again = PlaneScreens.start(PlaneSucessPayActivity.class, done);
        again.findViewById(R.id.order_return_ticket).performClick();
        Intent back = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(PlaneMainActivity.class.getName(),
                again.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        PlaneMainActivity main = PlaneScreens.start(PlaneMainActivity.class, back);
        PlaneOrder order = ((MainApplication) again.getApplication()).getSearchParams();
        assertEquals(order.getArriveDate(), PlaneScreens.text(main.getWindow().getDecorView(), R.id.city_input1));
        assertEquals(order.getDepartDate(), PlaneScreens.text(main.getWindow().getDecorView(), R.id.city_input2));
    }

    /** The customer-service page sends the order back to the confirm page to pay again. */
    @Test
    public void errorPageRepays() {
        PlaneErrorPayActivity page = PlaneScreens.start(PlaneErrorPayActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PlaneErrorPayActivity.class));
        page.findViewById(R.id.Button_replay).performClick();
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(PlaneOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
