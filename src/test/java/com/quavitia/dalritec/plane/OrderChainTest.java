/*
 * A Robolectric end-to-end test registers a new user and books a flight offer up to its payment
 * screens, and two shorter tests check the bank pay page's script bridge and an empty status
 * answer. Screens are chained by reading the intent one activity started from its shadow and
 * building the next activity from that intent. Results travel back through receiveResult, with the
 * intent that started the child and the child's own result intent. The Http helper asks the
 * backend directly for data a screen would otherwise fetch, and waitStarted, which MoreScreensTest
 * also uses, polls until a given screen is started.
 */
package com.quavitia.dalritec.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.liandongyoushi.LDYSPayActivity;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountDao;

/**
 * Registering, then booking a flight's offer: detail → order form (passengers and a contact) →
 * order made → its detail, waiting for payment → the card form for its amount, the web payment's
 * page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderChainTest {

    /**
     * Runs once for the class, so all tests share one backend.
     */
    @BeforeClass
    public static void server() {
        BackendServer.ensureStarted();
    }

    @Before
    public void services() {
        // Runs before each test.
        Services.start();
    }

    @Test
    public void aRegisteredUserBooksAnOfferAndReachesItsPayment() throws Exception {
        // Register: the account is kept on the device.
        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class).setup().get();
        // %08d zero-pads a random number below 1e8 to eight digits, so every run registers a fresh
        // eleven-digit phone; for example 0.00123456 gives 123456 and so 13900123456.
        String phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        ((EditText) login.findViewById(R.id.uname_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edit)).setText("secret1");
        // Registering answers later, so the result screen is polled for below.
        login.findViewById(R.id.btn_userRegister).performClick();
        Intent result = waitStarted(login, UserCenterRegisterResultActivity.class);
        // The result screen receives true under "result" only on success; false is the default
        // when the extra is absent.
        assertTrue(result.getBooleanExtra("result", false));
        UserCenterRegisterResultActivity registered = Robolectric.buildActivity(UserCenterRegisterResultActivity.class, result).setup().get();
        ViewGroup success = (ViewGroup) registered.findViewById(R.id.success_layout);
        assertTrue(success.isShown());
        // The success text is the first child of the success layout.
        assertEquals("注册成功", ((TextView) success.getChildAt(0)).getText().toString());
        AccountDao dao = new AccountDao(login);
        dao.open();
        // The account the device stores must be the phone that was just registered.
        assertEquals(phone, dao.getFirstAccount().getUname());
        dao.close();

        // A flight's cheapest offer, checked as the list does before opening the detail.
        String date = Http.dayAhead(3);
        // Takes the first flight of the data array the backend returns for a date three days
        // ahead.
        JSONObject first = new JSONObject(Http.get("getflightwiththreecode", "depart=PEK&arrive=SHA&date=" + date))
                .getJSONArray("data").getJSONObject(0);
        // optString gives an empty string for a missing field, so the price-check query still
        // builds.
        String check = Http.get("flightpricecheck", "depart=PEK&arrive=SHA&date=" + date + "&fn="
                + first.getString("fn") + "&queryid=" + first.optString("queryid") + "&otasign=" + first.optString("otasign"));
        // The detail is opened with the same extras the list would give it: the query id and the
        // raw price-check answer.
        Intent detailIntent = new Intent(login, FlightDetailActivity.class)
                .putExtra("queryid_result", first.optString("queryid"))
                .putExtra("check_flight_price_result", check);
        FlightDetailActivity detail = Robolectric.buildActivity(FlightDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.flight_detail_footer_button).performClick();
        // The footer button starts the order form at once, so no polling is needed.
        Intent formIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommitOrderActivity.class.getName(), formIntent.getComponent().getClassName());

        // The form: a first-time user's passenger and contact, each typed in the editor that opens
        // at once; then a second passenger added from the passenger list's header and picked with
        // the list's button, and the contact picked from the contact list, whose button adds one.
        CommitOrderActivity form = Robolectric.buildActivity(CommitOrderActivity.class, formIntent).setup().get();
        form.findViewById(R.id.commit_order_passenger_view_addbutton_id).performClick();
        // With no passenger yet, the add button goes straight to the editor rather than to a list.
        Intent add = shadowOf(form).getNextStartedActivity();
        assertEquals(CommitOrderEditPassengerActivity.class.getName(), add.getComponent().getClassName());
        CommitOrderEditPassengerActivity firstPassenger = Robolectric.buildActivity(CommitOrderEditPassengerActivity.class, add).setup().get();
        ((EditText) firstPassenger.findViewById(R.id.edit_passenger_name)).setText("张三");
        ((EditText) firstPassenger.findViewById(R.id.edit_passenger_cardnum)).setText("11010519491231002X");
        firstPassenger.findViewById(R.id.edit_passenger_ok_btn).performClick();
        // The OK click may finish the editor only after more work, so finishing is polled for
        // before its result is read.
        Wait.until(firstPassenger::isFinishing);
        // receiveResult hands the editor's result intent to the form, as the answer to the request
        // that started the editor.
        shadowOf(form).receiveResult(add, Activity.RESULT_OK, shadowOf(firstPassenger).getResultIntent());

        // Now that a passenger exists, the same button opens the passenger list instead of the
        // editor.
        form.findViewById(R.id.commit_order_passenger_view_addbutton_id).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(CommitOrderPassengerListActivity.class.getName(), pick.getComponent().getClassName());
        CommitOrderPassengerListActivity passengerList = Robolectric.buildActivity(CommitOrderPassengerListActivity.class, pick).setup().get();
        // The list's footer is reached through its field, and its button adds a passenger.
        View addPassenger = passengerList.footerView.findViewById(R.id.list_ok_button);
        assertTrue(addPassenger.isShown());
        addPassenger.performClick();
        // The variable add is reused for the new editor's intent so the later receiveResult
        // matches that request.
        add = shadowOf(passengerList).getNextStartedActivity();
        assertEquals(UserCenterEditPassengerActivity.class.getName(), add.getComponent().getClassName());
        UserCenterEditPassengerActivity editPassenger = Robolectric.buildActivity(UserCenterEditPassengerActivity.class, add).setup().get();
        ((EditText) editPassenger.findViewById(R.id.edit_passenger_name)).setText("王五");
        ((EditText) editPassenger.findViewById(R.id.edit_passenger_cardnum)).setText("110105198001010016");
        editPassenger.findViewById(R.id.edit_passenger_ok_btn).performClick();
        Wait.until(editPassenger::isFinishing);
        shadowOf(passengerList).receiveResult(add, Activity.RESULT_OK, shadowOf(editPassenger).getResultIntent());
        // Picks the row at position 2 with id 2; the view passed is null, so only the position and
        // id reach the list's listener.
        passengerList.passengerListView.performItemClick(null, 2, 2);
        View done = passengerList.findViewById(R.id.list_ok_button);
        assertTrue(done.isShown());
        done.performClick();
        // Confirming finishes the list at once, so its result can be read without waiting.
        assertTrue(passengerList.isFinishing());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(passengerList).getResultIntent());

        form.findViewById(R.id.commit_order_contacts_view_addbutton_id).performClick();
        add = shadowOf(form).getNextStartedActivity();
        assertEquals(CommitOrderEditContactsActivity.class.getName(), add.getComponent().getClassName());
        CommitOrderEditContactsActivity editContact = Robolectric.buildActivity(CommitOrderEditContactsActivity.class, add).setup().get();
        ((EditText) editContact.findViewById(R.id.contacts_edit_name_input)).setText("李四");
        ((EditText) editContact.findViewById(R.id.contacts_edit_phone_input)).setText("13800138000");
        editContact.findViewById(R.id.contacts_edit_save).performClick();
        // The contact editor's result is read right after its save click, with no wait.
        shadowOf(form).receiveResult(add, Activity.RESULT_OK, shadowOf(editContact).getResultIntent());
        // With a contact now present, the same button opens the contact list.
        form.findViewById(R.id.commit_order_contacts_view_addbutton_id).performClick();
        pick = shadowOf(form).getNextStartedActivity();
        assertEquals(CommitOrderContactsListActivity.class.getName(), pick.getComponent().getClassName());
        CommitOrderContactsListActivity contactList = Robolectric.buildActivity(CommitOrderContactsListActivity.class, pick).setup().get();
        View addContact = contactList.findViewById(R.id.contacts_btn_next);
        assertTrue(addContact.isShown());
        addContact.performClick();
        // The list's button starts the user-center contact editor; only its target is checked, and
        // it is not built.
        assertEquals(UserCenterEditContactsActivity.class.getName(), shadowOf(contactList).getNextStartedActivity().getComponent().getClassName());
        ((ListView) contactList.findViewById(R.id.contacts_list)).performItemClick(null, 1, 1);
        assertTrue(contactList.isFinishing());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(contactList).getResultIntent());
        form.findViewById(R.id.commitOrderSubmit).performClick();
        // Submitting creates the order on the backend, so the order detail screen is polled for.
        Intent orderIntent = waitStarted(form, CommitOrderDetailActivity.class);
        Order order = orderIntent.getParcelableExtra("order_params");
        assertFalse(order.getOrderid().isEmpty());
        // A real order has an id and a positive amount to pay.
        assertTrue(order.getOrderrealamount() > 0);

        // The order's detail: waiting for payment, paid on the web.
        CommitOrderDetailActivity orderDetail = Robolectric.buildActivity(CommitOrderDetailActivity.class, orderIntent).setup().get();
        assertTrue(((TextView) orderDetail.findViewById(R.id.order_detail_id)).getText().toString().contains(order.getOrderid()));
        // Paying with a promo code: the code's form is checked on the phone first.
        orderDetail.findViewById(R.id.order_detail_pay).performClick();
        // Item 2 of the pay dialog leads to the promo code form; below, item 1 leads to the bank
        // list and item 0 to the web payment.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        Intent promoIntent = shadowOf(orderDetail).getNextStartedActivity();
        assertEquals(AlipayPromocodeActivity.class.getName(), promoIntent.getComponent().getClassName());
        AlipayPromocodeActivity promo = Robolectric.buildActivity(AlipayPromocodeActivity.class, promoIntent).setup().get();
        ((EditText) promo.findViewById(R.id.promocode_input)).setText("!");
        promo.findViewById(R.id.promocode_pay).performClick();
        assertEquals("优惠码不正确", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // By card: a card bank of the bank list opens the UMPay form for the order's amount.
        orderDetail.findViewById(R.id.order_detail_pay).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent banksIntent = waitStarted(orderDetail, SelectBankActivity.class);
        SelectBankActivity banks = Robolectric.buildActivity(SelectBankActivity.class, banksIntent).setup().get();
        ListView bankList = (ListView) banks.findViewById(R.id.left);
        // The bank list fills later, so rows are polled for before one is clicked.
        Wait.until(() -> bankList.getAdapter().getCount() > 0);
        // A real row view is taken from the adapter so that the click handler gets a view.
        bankList.performItemClick(bankList.getAdapter().getView(0, null, bankList), 0, 0);
        Intent cardIntent = waitStarted(banks, LDYSPayActivity.class);
        LDYSPayActivity card = Robolectric.buildActivity(LDYSPayActivity.class, cardIntent).setup().get();
        // The card form shows the amount with two decimals as its price's second child; for
        // example 1280 is shown as 1280.00.
        assertEquals(String.format("%.2f", (float) order.getOrderrealamount()),
                ((TextView) ((ViewGroup) card.findViewById(R.id.my_price)).getChildAt(1)).getText().toString());

        orderDetail.findViewById(R.id.order_detail_pay).performClick();
        android.app.AlertDialog choose = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(0);
        Intent pay = waitStarted(orderDetail, CommitOrderWapPayActivity.class);
        assertFalse(pay.getStringExtra("order_infos").isEmpty());
        // The backend is asked directly for the order's status, which must not yet be "1" at this
        // point.
        JSONObject status = new JSONObject(Http.get("getOrderStatus", "orderid=" + order.getOrderid()));
        assertNotNull(status.optJSONObject("data"));
        assertFalse("1".equals(status.getJSONObject("data").optString("statusnu")));

        // The page reports back; the order is still unpaid, so the user is asked, says "not paid"
        // and sees the order waiting for payment.
        CommitOrderWapPayActivity wap = Robolectric.buildActivity(CommitOrderWapPayActivity.class, pay).setup().get();
        // Calls the report the payment page would make through its bridge.
        wap.reportPayResult("alipay_result", "fail");
        Intent confirmIntent = waitStarted(wap, OrderPayConfirmActivity.class);
        OrderPayConfirmActivity confirm = Robolectric.buildActivity(OrderPayConfirmActivity.class, confirmIntent).setup().get();
        // The view argument is null; payFail only needs the order carried by the screen's intent.
        confirm.payFail(null);
        Intent unpaid = waitStarted(confirm, UserCenterOrderDetailActivity.class);
        Order shown = unpaid.getParcelableExtra("order_params");
        assertEquals(order.getOrderid(), shown.getOrderid());
        // The status text is also passed as the assertion's message, so a failure shows what came
        // back.
        assertTrue(shown.getOrderstatus(), shown.getOrderstatus().contains("支付"));

        // Paid meanwhile (billing): "paid" now leads to the result screen.
        backend.Store.markPaid(order.getOrderid());
        OrderPayConfirmActivity again = Robolectric.buildActivity(OrderPayConfirmActivity.class, confirmIntent).setup().get();
        again.paySuccess(null);
        Intent paid = waitStarted(again, OrderPayResultActivity.class);
        // The result screen's extra is true only for a paid order.
        assertTrue(paid.getBooleanExtra("pay_result_params", false));
        Robolectric.buildActivity(OrderPayResultActivity.class, paid).setup();

        // The user center's order list and contact list show them.
        UserCenterOrderListActivity orders = Robolectric.buildActivity(UserCenterOrderListActivity.class).setup().get();
        ListView orderList = (ListView) orders.findViewById(R.id.order_list);
        // The account was created in this run, so exactly one order is expected.
        Wait.until(() -> orderList.getAdapter().getCount() == 1);
        UserCenterContactsListActivity contacts = Robolectric.buildActivity(UserCenterContactsListActivity.class).setup().get();
        ListView contactsList = (ListView) contacts.findViewById(R.id.contacts_list);
        // Idling the main looper lays out both lists; getChildCount counts the rows laid out, not
        // the adapter's count.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(orderList.getChildCount() > 0);
        assertTrue(contactsList.getChildCount() > 0);
    }

    @Test
    public void theBankPayPageHearsOnlyItsOwnSitesPages() throws Exception {
        // An order made only on the phone; the backend serves its pay page by URL.
        Order order = new Order();
        order.setOrderid("P1");
        String payUrl = BackendServer.ROOT + "/cashier/pay?orderid=P1";
        // The bank screen is given its price-check answer as a string extra holding webpayurl,
        // plus pay_way 2 and a hidden page view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectBankActivity.class)
                .putExtra("order", order).putExtra("pay_way", 2).putExtra("INVISIBLE_WEBVIEW", true)
                .putExtra("SelectBankActivity.CHECK_RESULT", new JSONObject().put("webpayurl", payUrl).toString());
        SelectBankActivity banks = Robolectric.buildActivity(SelectBankActivity.class, intent).setup().get();
        // An Alipay bank: its pay page opens in the page view.
        banks.findViewById(R.id.tab_right).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ListView alipayBanks = (ListView) banks.findViewById(R.id.right);
        Wait.until(() -> alipayBanks.getAdapter().getCount() > 0);
        alipayBanks.performItemClick(null, 0, 0);
        WebView web = banks.webView;
        // The pay page is loaded as the check's pay URL with the chosen bank appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(payUrl + "&bank="));
        // The bridge is the object the page view exposes to scripts under the name "Alipay".
        CommitOrderWapPayActivity.AlipayJsInterface alipay =
                (CommitOrderWapPayActivity.AlipayJsInterface) shadowOf(web).getJavascriptInterface("Alipay");

        // The page leads to another site, whose scripts call the page's bridge: not heard.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
        alipay.payResult("alipay_result", "success");
        assertFalse(banks.paid);
        // Back on the pay page's site, its report is taken.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BackendServer.ROOT + "/cashier/return?orderid=P1");
        alipay.payResult("alipay_result", "success");
        assertTrue(banks.paid);
    }

    @Test
    public void anUnpaidOrderWhoseStatusComesEmptyStaysUnpaid() throws Exception {
        // An order the server doesn't know: its status answer carries no status.
        Order order = new Order();
        order.setOrderid("P2");
        order.setOrderstatus("等待支付");
        // The confirm screen's order extra is used as given; pay_way 1 is passed alongside it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayConfirmActivity.class)
                .putExtra("order", order).putExtra("pay_way", 1);
        OrderPayConfirmActivity confirm = Robolectric.buildActivity(OrderPayConfirmActivity.class, intent).setup().get();
        // "Not paid" asks the backend for the status, whose answer has none for this order.
        confirm.payFail(null);
        Order shown = waitStarted(confirm, UserCenterOrderDetailActivity.class).getParcelableExtra("order_params");
        // With no status in the answer, the order keeps the status it came with.
        assertEquals("等待支付", shown.getOrderstatus());
    }

    /** Waits for the activity to start the given screen, and gives its intent. */
    static Intent waitStarted(Activity from, Class<?> target) throws Exception {
        // Each poll pops one started intent, and intents for other screens are dropped, so a
        // caller cannot read them afterwards.
        final ShadowActivity shadow = shadowOf(from);
        // The match is kept in a one-element array because the lambda cannot assign a local.
        final Intent[] next = new Intent[1];
        Wait.until(() -> {
            Intent i = shadow.getNextStartedActivity();
            if (i != null && target.getName().equals(i.getComponent().getClassName())) {
                next[0] = i;
            }
            // Stops polling at the first intent whose component is the target class.
            return next[0] != null;
        });
        return next[0];
    }
}
