/*
 * Robolectric tests drive the one-way order form from Booking.oneWayForm together with the pages
 * it opens: the passenger page in add, edit and select modes, the contact picker and the address
 * page. Each child page is started with the intent the form sent, filled in, submitted, and its
 * result handed back to the form with returnResult before the form is checked. The main test runs
 * in order: adding a passenger, editing it, selecting up to the seats left, asking the phone for
 * contacts, adding a delivery address, and then picking that address's receiver as the contact.
 * Other tests cover a form opened with no order held, an address saved with no field focused, a
 * rejected name and a cancelled pull.
 */
package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.commitOrder.PlaneAddressManagerActivity;
import com.quavitia.plane2.commitOrder.PlaneContactManagerActivity;
import com.quavitia.plane2.commitOrder.PlanePassengerManagerActivity;
import com.quavitia.plane2.commitOrder.PlaneSingleCommitOrderActivity;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.ui.common.ObservableScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The order form's passengers (add, edit, select), contacts (import, select) and delivery address (add). */
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest {

    @Before
    public void servers() {
        // Every test books a new order, so the servers start anew for each test.
        startServers();
    }

    @After
    public void restore() {
        stopServers();
    }

    /**
     * Every mode of the passenger page starts the same activity and differs only in its intent.
     */
    private static PlanePassengerManagerActivity passengerPage(Intent intent) {
        return start(PlanePassengerManagerActivity.class, intent);
    }

    /** A valid resident id number, the i-th of one birthday. */
    private static String idNumber(int i) {
        // The body is a fixed 14-digit prefix and a three-digit sequence, 17 digits in all; i must
        // stay between 0 and 999 for the length to hold.
        String body = "11010519800101" + String.format("%03d", i);
        // The weights of the 17 digits in the resident id number's check-digit rule.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) {
            sum += (body.charAt(k) - '0') * w[k];
        }
        // The weighted sum mod 11 picks the check character. For i 0 the body 11010519800101000
        // sums to 114, 114 mod 11 is 4, and index 4 is 8, giving 110105198001010008.
        return body + "10X98765432".charAt(sum % 11);
    }

    @Test
    public void passengersContactsAndAddressOfTheForm() throws Exception {
        // Books a one-way flight as far as the order form and returns that form.
        final PlaneSingleCommitOrderActivity form = Booking.oneWayForm();

        // add
        click(root(form), "添加乘机人");
        // The add page is started after the click, so the form's started activities are polled
        // until it appears.
        Intent addIntent = await(() -> shadowOf(form).getNextStartedActivity());
        final PlanePassengerManagerActivity add = passengerPage(addIntent);
        field(root(add), "乘机人姓名").setText("张三");
        field(root(add), "必填").setText("11010519491231002X");
        add.findViewById(R.id.mSubmitBtn).performClick();
        await(() -> add.isFinishing());
        // The form receives the add page's result as the answer to addIntent.
        returnResult(form, addIntent, add);
        gone(add);

        // edit: a tap on the passenger's row
        click(root(form), "张三");
        Intent editIntent = sentBy(form);
        // The edit intent carries mode 3, while the select page's intent carries mode 1.
        assertEquals(3, editIntent.getIntExtra("mode", 0));
        final PlanePassengerManagerActivity edit = passengerPage(delivered(editIntent));
        assertNotNull(texts(root(edit)), text(root(edit), "编辑乘机人"));
        field(root(edit), "乘机人姓名").setText("张三丰");
        // A new valid number, so the edited row can be told apart from the old one.
        field(root(edit), "必填").setText(idNumber(0));
        edit.findViewById(R.id.mSubmitBtn).performClick();
        await(() -> edit.isFinishing());
        returnResult(form, editIntent, edit);
        assertNotNull(texts(root(form)), text(root(form), "张三丰"));
        assertNotNull(texts(root(form)), text(root(form), "航意险1份 延误险1份")); // the copies kept
        assertNull(texts(root(form)), text(root(form), "11010519491231002X")); // its row replaced, not added to

        // select: the saved passengers are offered; as many as there are seats left may go
        String left = ((TextView) form.findViewById(R.id.mLessTicketLabel)).getText().toString();
        // Strips every non-digit, so only the count in the seats-left label is kept.
        int seats = Integer.parseInt(left.replaceAll("\\D", ""));
        click(root(form), "选择乘机人");
        Intent selectIntent = await(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(1, selectIntent.getIntExtra("mode", 0));
        final PlanePassengerManagerActivity select = passengerPage(selectIntent);
        assertNotNull(texts(root(select)), text(root(select), "张三丰"));
        // Starts at 1 because 张三丰 already takes one seat, so seats minus one more are added; each
        // gets a different id number and a surname with the i-th character of the name list.
        for (int i = 1; i < seats; i++) {
            click(root(select), "添加乘机人");
            // The add page is opened here from the select page, and its result goes back to the
            // select page.
            Intent more = sentBy(select);
            final PlanePassengerManagerActivity added = passengerPage(more);
            field(root(added), "乘机人姓名").setText("李" + "一二三四五六七八".charAt(i - 1));
            field(root(added), "必填").setText(idNumber(i));
            added.findViewById(R.id.mSubmitBtn).performClick();
            await(() -> added.isFinishing());
            returnResult(select, more, added);
            gone(added);
        }
        // Submitting the select page returns its chosen passengers to the form.
        select.findViewById(R.id.mSubmitBtn).performClick();
        await(() -> select.isFinishing());
        returnResult(form, selectIntent, select);
        assertNotNull(texts(root(form)), text(root(form), "张三丰"));

        // contacts: none saved, so the phone's contacts are offered
        form.findViewById(R.id.select_contacts_btn).performClick();
        // With no saved contact, the form sends a system pick intent for the phone's contacts.
        Intent pick = await(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

        // delivery of the receipts: no saved address, so the add page opens
        ((CheckBox) form.findViewById(R.id.mRevicerCheckBox)).setChecked(true);
        idle();
        form.findViewById(R.id.mExpressAddressRoot).performClick();
        final Intent addAddress = await(() -> shadowOf(form).getNextStartedActivity());
        final PlaneAddressManagerActivity address = start(PlaneAddressManagerActivity.class, addAddress);
        field(root(address), "请输入姓名").setText("王五");
        field(root(address), "请输入电话号码").setText("13700137000");
        typeStreetAndSave(address);
        // The form receives the new address as the answer to addAddress.
        returnResult(form, addAddress, address);
        await(() -> text(root(form), "建国路1号") != null);
        // the fee is asked for the new address: 蓝天商旅 delivers in its own region (Beijing) for ￥10
        await(() -> text(root(form), "快递（￥10）") != null);

        // contacts again: the address's receiver is a saved contact now
        form.findViewById(R.id.select_contacts_btn).performClick();
        // With a saved contact, the button opens the app's own contact page rather than the system
        // picker.
        final Intent selectContact = await(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(PlaneContactManagerActivity.class.getName(), selectContact.getComponent().getClassName());
        final PlaneContactManagerActivity contacts = start(PlaneContactManagerActivity.class, selectContact);
        ListView list = (ListView) contacts.findViewById(R.id.mListView);
        int row = list.getHeaderViewsCount();
        // Taps the first data row, which comes right after the headers; picking it finishes the
        // page.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        await(() -> contacts.isFinishing());
        returnResult(form, selectContact, contacts);
        // The chosen contact's name and phone fill the form's two contact fields.
        assertEquals("王五", ((EditText) form.findViewById(R.id.mContactEdit)).getText().toString());
        assertEquals("13700137000", ((EditText) form.findViewById(R.id.mContactPhoneEdit)).getText().toString());
    }

    /** The form opened while no order is held (the app's memory was cleared) closes. */
    @Test
    public void formWithoutAnOrderCloses() {
        // Clears the held order, so the form has no order when it is created.
        OrderModel.clearCache();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneSingleCommitOrderActivity.class);
        // Built by hand so that only create runs and the finish can be seen right after it.
        org.robolectric.android.controller.ActivityController<PlaneSingleCommitOrderActivity> c =
                Robolectric.buildActivity(PlaneSingleCommitOrderActivity.class, intent);
        assertTrue(c.create().get().isFinishing());
        // Destroys the activity, since it was never started through the usual helper.
        c.destroy();
    }

    /** An address saved with no field holding the focus (the keyboard already closed). */
    @Test
    public void addressSavedWithNoFieldFocused() throws Exception {
        Activity caller = host();
        // Opens the add page in add mode from a host activity, as a screen that waits for a result
        // would.
        PlaneAddressManagerActivity.startAddForResult(caller);
        final PlaneAddressManagerActivity address = start(PlaneAddressManagerActivity.class, sentBy(caller));
        field(root(address), "请输入姓名").setText("王五");
        field(root(address), "请输入电话号码").setText("13700137000");
        click(root(address), "城市");
        // Answers the region picker the city row opened with province, city and district extras,
        // as a successful pick returns them.
        answer(address, sentBy(address), Activity.RESULT_OK, new Intent().putExtra("params_sheng", "北京市")
                .putExtra("params_shi", "北京市").putExtra("params_xian", "朝阳区"));
        // The street field, found by its hint text.
        field(root(address), "不需要填写省/市/区").setText("建国路1号");
        // No field holds the focus at this point, which is the case under test.
        address.findViewById(R.id.mSubmitBtn).performClick();
        await(() -> address.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
    }

    /** A name with a Chinese character after pinyin is refused: a rare character's pinyin must end the name. */
    @Test
    public void chineseAfterPinyinRefused() throws Exception {
        final PlaneSingleCommitOrderActivity form = Booking.oneWayForm();
        click(root(form), "添加乘机人");
        PlanePassengerManagerActivity add = passengerPage(await(() -> shadowOf(form).getNextStartedActivity()));
        field(root(add), "乘机人姓名").setText("赵jian军");
        field(root(add), "必填").setText("11010519491231002X");
        add.findViewById(R.id.mSubmitBtn).performClick();
        // The page refuses the name, and its toast gives the reason.
        assertEquals("乘机人姓名拼音或字母后不能再输入汉字，请用拼音代替", ShadowToast.getTextOfLatestToast());
    }

    /** A pull on the form that a parent cancels (a cancel instead of a lift) still settles the content. */
    @Test
    public void cancelledPullSettles() throws Exception {
        PlaneSingleCommitOrderActivity form = Booking.oneWayForm();
        ObservableScrollView scroll = (ObservableScrollView) form.findViewById(R.id.scrollview);
        scroll.setMaxY(300); // the pull's reach on a phone's screen: a pull of 30 falls back
        long now = SystemClock.uptimeMillis();
        // Down at y 100, a move to 130, which is a pull of 30, and then a cancel in place of a
        // lift.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 130}, {MotionEvent.ACTION_CANCEL, 130}}) {
            MotionEvent ev = MotionEvent.obtain(now, now, e[0], 10, e[1], 0);
            scroll.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Gives the settle animation 1000 ms before the content's position is read.
        pass(1000);
        // A translation of 0 means the content has gone back to its resting place.
        assertEquals(0f, scroll.getChildAt(0).getTranslationY(), 0f);
    }
}
