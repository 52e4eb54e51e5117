/*
 * Drives the one-way booking through the real screens under Robolectric, then exercises the
 * cashier's Alipay, WeChat, bank card and promo-code channels, a cashier opened with an order it
 * cannot load, and the check-price fragment's ticket breakdown. Booking tests start from
 * Booking.oneWayToCashier, which leaves the new order's id and the form's total in Booking's
 * static fields. bookToCashier copies the id into this test's field, so a later step can mark that
 * order paid in Store. Servers are started before each test and stopped after it. Payment steps
 * pick a channel view and then tap submit, with idle() after each click.
 */
package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.commitOrder.PlanePassengerManagerActivity;
import com.quavitia.plane2.commitOrder.PlaneSingleCommitOrderActivity;
import com.quavitia.plane2.otaList.PlaneSingleOtaListActivity;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierCardActivity;
import com.quavitia.plane2.ui.activity.PlaneOrderDetailActivity;
import com.quavitia.plane2.ui.activity.PlanePayFailedActivity;
import com.quavitia.plane2.ui.activity.PlanePaySuccActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * The one-way booking as the program runs it: flight list → agencies → order form (a passenger
 * added, a contact typed) → cashier, and the cashier's channels against the backend stand-in,
 * where every payment stays unpaid unless the test marks the order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest {

    /**
     * Id of the order the current test booked. bookToCashier sets it, and the paid-order test
     * passes it to Store.markPaid.
     */
    private String orderId;

    @Before
    public void servers() {
        // Setting the C_LOG environment variable streams Robolectric's log output to standard out;
        // without it the logs are not printed.
        if (System.getenv("C_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        // The screens under test call these servers. restore stops them in an @After method, which
        // JUnit runs even when a test fails.
        startServers();
    }

    @After
    public void restore() {
        stopServers();
    }

    /** Books Beijing → Shanghai for 张三 and returns the cashier it opens. */
    private PlaneOrderCashierActivity bookToCashier() throws Exception {
        // Booking keeps its results in static fields that the next booking overwrites, so the id
        // is copied as soon as the booking returns.
        PlaneOrderCashierActivity pay = Booking.oneWayToCashier();
        orderId = Booking.orderId;
        return pay;
    }

    /**
     * Runs the queued work after the channel click before submit is tapped, and again after
     * submit, so the caller sees the cashier's answer.
     */
    private static void payWith(PlaneOrderCashierActivity pay, int channel) {
        pay.findViewById(channel).performClick();
        idle();
        pay.findViewById(R.id.mSubmitOrderBtn).performClick();
        idle();
    }

    @Test
    public void bookingOpensTheCashierOfTheNewOrder() throws Exception {
        PlaneOrderCashierActivity pay = bookToCashier();
        String shown = texts(root(pay));
        // The texts dump brackets each text, so the passenger's name, the contact's name and the
        // contact's phone must each appear as a whole text. The agency's name must appear the same
        // way.
        assertTrue(shown, shown.contains("[张三]") && shown.contains("[李四]") && shown.contains("[13800138000]"));
        assertTrue(shown, shown.contains("[蓝天商旅]"));
        // Booking.formTotal was read from the form's amount label just before submit. Equality
        // means the cashier shows the same amount the form did.
        assertEquals(shown, Booking.formTotal, ((TextView) pay.findViewById(R.id.mAmountLabel)).getText().toString());
    }

    /**
     * Alipay comes back unpaid: the cashier says so, checks the order (still unpaid) and stays
     * open. WeChat isn't installed: the cashier offers to fetch it.
     */
    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() throws Exception {
        final PlaneOrderCashierActivity pay = bookToCashier();

        payWith(pay, R.id.channel_alipay);
        // After the unpaid return, the submit button is back to its pay label so the user can try
        // again.
        assertEquals("立即支付", ((TextView) pay.findViewById(R.id.mSubmitOrderBtn)).getText().toString());
        await(() -> "支付取消，请重新支付".equals(ShadowToast.getTextOfLatestToast()));
        // Eight rounds, each a real 200 ms sleep followed by pass(1000), give the cashier's
        // follow-up status check time to run. The order is still unpaid, so the cashier must
        // neither finish nor start another screen.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(200);
            pass(1000);
        }
        assertFalse(pay.isFinishing());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());

        // WeChat is not installed under Robolectric, so this channel must answer with an alert on
        // the cashier instead of leaving it.
        payWith(pay, R.id.channel_wx);
        // The check yields null until the latest dialog is an AlertDialog that is showing. Only
        // then is the dialog returned for the message check.
        AlertDialog notice = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        });
        assertEquals("您还没有安装微信或微信版本需要升级",
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertFalse(pay.isFinishing());
    }

    /** A bank card: the card page asks for the SMS code the bank sent, and the charge fails. */
    @Test
    public void bankCardChargeFailsOnThePayFailedScreen() throws Exception {
        final PlaneOrderCashierActivity pay = bookToCashier();
        // Selects the card channel. After the idle, its card-number field takes the number typed
        // next.
        pay.findViewById(R.id.channel_bank_container).performClick();
        idle();
        ((EditText) pay.findViewById(R.id.channel_bankcode_value)).setText("4000000000000002");
        // Submitting with a card number opens the card page instead of paying at once. That page
        // must name the bank and card type for this number and show the number in groups of four.
        pay.findViewById(R.id.mSubmitOrderBtn).performClick();
        Intent cardIntent = await(() -> shadowOf(pay).getNextStartedActivity());
        final PlaneOrderCashierCardActivity card = start(PlaneOrderCashierCardActivity.class, cardIntent);
        assertNotNull(texts(root(card)), text(root(card), "工商银行 (信用卡)"));
        assertNotNull(texts(root(card)), text(root(card), "4000 0000 0000 0002"));
        ((EditText) card.findViewById(R.id.holder_name)).setText("张三");
        ((EditText) card.findViewById(R.id.holder_id)).setText("11010519491231002X");
        ((EditText) card.findViewById(R.id.card_valid_month)).setText("12");
        ((EditText) card.findViewById(R.id.card_valid_year)).setText("30");
        ((EditText) card.findViewById(R.id.card_cvv2)).setText("123");
        ((EditText) card.findViewById(R.id.holder_phone)).setText("13900139000");
        // Requesting the code makes the backend record an SMS for the holder's phone. Store.smsTo
        // reads it back, the way the user would read the message.
        card.findViewById(R.id.get_sms_captcha_button).performClick();
        String code = await(() -> Store.smsTo("13900139000"));
        // the user types the code once the screen has the captcha's answer (its transaction id)
        java.lang.reflect.Field transaction = PlaneOrderCashierCardActivity.class.getDeclaredField("transactionId");
        // The card activity keeps transactionId private, so the test opens the field by
        // reflection. The wait that follows then holds until the field is non-null.
        transaction.setAccessible(true);
        await(() -> transaction.get(card));
        ((EditText) card.findViewById(R.id.sms_captcha)).setText(code);
        // The order was never marked paid, so the card charge ends on the pay-failed screen, whose
        // class and title are checked next.
        card.findViewById(R.id.pay_button).performClick();
        Intent failed = await(() -> shadowOf(card).getNextStartedActivity());
        assertEquals(PlanePayFailedActivity.class.getName(), failed.getComponent().getClassName());
        PlanePayFailedActivity result = start(PlanePayFailedActivity.class, failed);
        assertNotNull(texts(root(result)), text(root(result), "支付失败"));
    }

    /**
     * The order gets paid while the cashier checks its status after Alipay (the test marks it
     * paid): the success page opens, and from it the order detail.
     */
    @Test
    public void paidOrderOpensPaySucceededAndTheOrderDetail() throws Exception {
        final PlaneOrderCashierActivity pay = bookToCashier();
        payWith(pay, R.id.channel_alipay);
        await(() -> "支付取消，请重新支付".equals(ShadowToast.getTextOfLatestToast()));
        // The order is marked paid only after the cancelled-payment toast. That way the cashier's
        // own status check, not the Alipay return, has to find the payment.
        Store.markPaid(orderId);
        // Each round sleeps 200 ms of real time and passes 1000 ms before it looks for a started
        // screen. It repeats until the cashier sees the paid order and opens the success page.
        Intent succ = await(() -> {
            Thread.sleep(200);
            pass(1000);
            return shadowOf(pay).getNextStartedActivity();
        });
        assertEquals(PlanePaySuccActivity.class.getName(), succ.getComponent().getClassName());
        // The cashier must finish itself when it hands over to the success page.
        assertTrue(pay.isFinishing());
        PlanePaySuccActivity done = start(PlanePaySuccActivity.class, succ);
        assertNotNull(texts(root(done)), text(root(done), "支付成功"));
        done.findViewById(R.id.mOrderDetailBtn).performClick();
        Intent detailIntent = sentBy(done);
        final PlaneOrderDetailActivity detail = start(PlaneOrderDetailActivity.class, detailIntent);
        // The detail screen fills in after its own load, so the test waits for the passenger's
        // name first. Only then are the ticketed status and the 999- text checked.
        await(() -> text(root(detail), "张三") != null);
        assertNotNull(texts(root(detail)), text(root(detail), "已出票"));
        assertNotNull(texts(root(detail)), text(root(detail), "999-"));
    }

    /** The cashier's order doesn't load: the page says so, and a tap on the service phone is harmless. */
    @Test
    public void servicePhoneWithoutTheOrderDoesNothing() throws Exception {
        // Builds the same launch shape a booking uses: a bundle under activityParam with orderId.
        // Here the id is 0, which the cashier fails to load.
        android.os.Bundle param = new android.os.Bundle();
        param.putString("orderId", "0");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PlaneOrderCashierActivity.class)
                .putExtra("activityParam", param);
        final PlaneOrderCashierActivity pay = start(PlaneOrderCashierActivity.class, intent);
        await(() -> "获取订单信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // The tap must start no activity at all, such as a dialer.
        pay.findViewById(R.id.mCallServerTelBtn).performClick();
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }

    /**
     * Logged in, the account holds a promo code: the cashier offers paying with it first, and the
     * channel opens the code page with the usable codes.
     */
    @Test
    public void promoCodeChannelOffersTheAccountsCodes() throws Exception {
        // Registering through the login page first makes the booking run while logged in. That is
        // the state in which the cashier offers the promo-code channel.
        registerOnLoginPage(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.quavitia.plane.PlaneLoginActivity.class));
        final PlaneOrderCashierActivity pay = bookToCashier();
        // The test waits until the promo channel is actually shown, not merely present, before it
        // reads the labels.
        await(() -> pay.findViewById(R.id.channel_favorable).isShown());
        assertNotNull(texts(root(pay)), text(root(pay), "优惠券"));
        // With the promo channel offered first, submit reads 下一步 instead of a pay label, and
        // tapping it opens the code page instead of paying.
        assertEquals("下一步", ((TextView) pay.findViewById(R.id.mSubmitOrderBtn)).getText().toString());
        pay.findViewById(R.id.mSubmitOrderBtn).performClick();
        Intent codes = await(() -> shadowOf(pay).getNextStartedActivity());
        assertEquals(com.quavitia.plane.MyPromocodePayActivity.class.getName(), codes.getComponent().getClassName());
        // The code page gets the account's codes as one JSON string in the jsondata extra. Only
        // the code's title is looked for in it.
        assertTrue(codes.getStringExtra("jsondata").contains("新用户立减20元"));

    }

    /**
     * The check-price page's price bar (PlaneOrderCheckActivity's): its detail, opened, lists the
     * tickets of the checked order: the insured adult, the adult without accident cover, their fees,
     * and each cover at its own price and copies.
     */
    @Test
    public void checkPriceDetailListsTheTickets() throws Exception {
        // A check-price answer shaped like the backend's: 1000 per adult, 980 without the package,
        // 50 airport fee and 0 fuel tax. The first adult has accident cover (20, one copy) and
        // delay cover (30, one copy); the second adult has none.
        String answer = "{\"apicode\":\"10000\",\"msg\":\"成功\",\"data\":{\"msg\":\"\",\"orderid\":\"8100\","
                + "\"sessid\":\"S1\",\"dm\":\"lantian\",\"backdm\":\"lantian\",\"siteno\":\"1\",\"pnr\":\"\",\"otamode\":\"1\","
                + "\"orderprice\":{\"amount\":2080,\"realamount\":2080,\"adult\":\"1000\",\"child\":\"0\",\"insurance\":\"20\",\"express\":\"\"},"
                + "\"price\":{\"adultprice\":\"1000\",\"adultnopackageprice\":\"980\",\"adultairportfee\":\"50\",\"adultfueltax\":\"0\","
                + "\"childprice\":\"500\",\"childnopackageprice\":\"490\",\"childairportfee\":\"0\",\"childfueltax\":\"0\",\"seatspace\":\"经济舱\"},"
                + "\"passengerinfo\":[{\"name\":\"张三\",\"type\":0,\"insuranceamount\":\"20\",\"insurance\":{\"aai\":{\"insurance_id\":\"aai1\","
                + "\"insurance_price\":\"20\",\"insurance_count\":1,\"insurance_name\":\"航空意外险\",\"insurance_cost\":\"20\"},"
                + "\"fdi\":{\"insurance_id\":\"fdi1\",\"insurance_price\":\"30\",\"insurance_count\":1,\"insurance_name\":\"航班延误险\",\"insurance_cost\":\"30\"}}},"
                + "{\"name\":\"李四\",\"type\":0,\"insuranceamount\":\"\",\"insurance\":{}}]}}";
        // Gson maps the JSON onto the event the fragment binds, so the keys above must match that
        // event's field names.
        com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent checked =
                new com.google.gson.Gson().fromJson(answer, com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent.class);
        // as PlaneOrderCheckActivity.bindOrderInfo adds and binds it
        org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        // A plain FragmentActivity hosts the bar, so the fragment is tested without the check page
        // around it.
        android.support.v4.app.FragmentActivity page = host.get();
        com.quavitia.plane2.ui.fragment.PlaneCheckPriceAndNextBtnFragment bar = new com.quavitia.plane2.ui.fragment.PlaneCheckPriceAndNextBtnFragment();
        // The commit is only queued. The event is bound before idle() runs the transaction and
        // attaches the fragment's view.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bar).commitAllowingStateLoss();
        bar.bindPriceEvent(checked);
        idle();

        // The breakdown rows are read only after the amount button has been tapped.
        page.findViewById(R.id.mAmountShowBtn).performClick();
        idle();
        // Each child of the price container is one row. Its TextViews are joined with spaces and
        // the row is closed with "| ", so a check such as "| 成人票 ￥1000 X1人 |" has to match one
        // whole row.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < bar.getPriceContainer().getChildCount(); i++) {
            for (TextView t : all(bar.getPriceContainer().getChildAt(i), TextView.class)) {
                rows.append(t.getText()).append(' ');
            }
            rows.append("| ");
        }
        // The leading "| " lets the first row match the same pattern as the others.
        String shown = "| " + rows;
        assertTrue(shown, shown.contains("| 成人票 ￥1000 X1人 |"));
        assertTrue(shown, shown.contains("| 成人票 ￥980 X1人 无航意险 |"));
        // The fee row counts both adults, 50 X2人, because the adult without accident cover pays
        // the fee too.
        assertTrue(shown, shown.contains("| 机建+燃油 ￥50 X2人 |"));
        assertTrue(shown, shown.contains("| 航空意外险 ￥20 X1份 |"));
        // delay cover at its own price and copies
        assertTrue(shown, shown.contains("| 航空延误险 ￥30 X1份 |"));
        // Ends the host's lifecycle once the rows have been read.
        host.pause().stop().destroy();
    }
}
