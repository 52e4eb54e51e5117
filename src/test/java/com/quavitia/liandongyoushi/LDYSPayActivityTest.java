/*
 * Drives the credit-card payment screen under Robolectric against the local backend started in
 * setUp. The order, merchant amount, bank name and order id reach the screen as intent extras.
 * Each test reads and fills views by id through the two helpers and then clicks pay. The first
 * test goes as far as the backend's answer; the second stops at each validation dialog in turn.
 */
package com.quavitia.liandongyoushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitia.TestHost;
import com.quavitia.dalritec.plane.R;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The UMPay credit-card form: fields checked, SMS code asked for, payment sent and answered unpaid. */
@RunWith(RobolectricTestRunner.class)
public class LDYSPayActivityTest {
    private LDYSPayActivity activity;

    @Before
    public void open() {
        BackendServer.ensureStarted();
        // The orderresult and ump extras are JSON strings; none of the values passed here is
        // asserted on directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LDYSPayActivity.class)
                .putExtra("orderresult", "{\"trade_no\":\"T20260101\",\"order_id\":\"8001\"}")
                .putExtra("ump", "{\"amount\":12345,\"mer_id\":\"6001\"}")
                .putExtra("bankname", "招商银行")
                .putExtra("orderid", "8001")
                .putExtra("ota", "携程");
        // setup() runs create, start and resume, so the views exist and can be filled as soon as
        // each test begins.
        activity = Robolectric.buildActivity(LDYSPayActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void fill(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void cardIsPaidForAfterTheSmsCodeAndAnsweredUnpaid() throws Exception {
        // The header joins the bankname extra with the credit-card suffix, and the status starts
        // as waiting for payment.
        assertEquals("招商银行(信用卡)", text(R.id.my_toptext));
        assertEquals("等待支付", text(R.id.status));

        fill(R.id.card_number, "6225888812345678");
        // Sixteen typed digits come back grouped in fours: "6225888812345678" reads "6225 8888
        // 1234 5678".
        assertEquals("6225 8888 1234 5678", text(R.id.card_number));
        fill(R.id.mobile_number, "13800138000");
        activity.findViewById(R.id.get_verification_code_button).performClick();
        // Once a code has been requested the button stops taking clicks; the second test checks
        // that it stays clickable when no code was asked for.
        assertFalse(activity.findViewById(R.id.get_verification_code_button).isClickable());

        ((Button) activity.findViewById(R.id.card_valid_date)).setText("08/27");
        fill(R.id.card_cvv2, "1234");
        // The four digits typed are cut to three, so "1234" reads "123".
        assertEquals("123", text(R.id.card_cvv2));
        fill(R.id.verification_code, "246810");
        activity.findViewById(R.id.pay_btn).performClick();

        // The payment answer arrives asynchronously, so the status is polled until it reads
        // payment failed; the activity is still open afterwards, not finishing.
        TestHost.await(() -> "支付失败".equals(text(R.id.status)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingOrWrongFieldsAreAskedForInOrder() {
        activity.findViewById(R.id.pay_btn).performClick();
        // An empty form fails on the card number first.
        assertEquals("请输入信用卡号码", shadowMessage());

        fill(R.id.card_number, "6225888812345678");
        // An eleven-digit number starting with 2 is refused, so with the card filled the mobile
        // check is the one reported.
        fill(R.id.mobile_number, "23800138000");
        activity.findViewById(R.id.pay_btn).performClick();
        assertEquals("请填写正确的手机号码", shadowMessage());

        fill(R.id.mobile_number, "13800138000");
        ((Button) activity.findViewById(R.id.card_valid_date)).setText("8/27");
        activity.findViewById(R.id.pay_btn).performClick();
        // A one-digit month such as "8/27" is refused, while "08/27" passes in the first test.
        assertEquals("请输入正确格式的信用卡有效期", shadowMessage());
        // No code was asked for in this test, so the button is still clickable.
        assertTrue(activity.findViewById(R.id.get_verification_code_button).isClickable());
    }

    private String shadowMessage() {
        // Each refused click opens a new dialog, so the latest one holds the message for the click
        // just made.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }
}
