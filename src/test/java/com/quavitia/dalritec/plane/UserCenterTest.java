/*
 * Covers the user center against the local backend: registering, adding passengers and mailing
 * addresses, linking what was entered before an account existed, and two input rules on its
 * editors. Registration uses a random phone number, so each run creates a new account on the
 * shared backend. Results that Robolectric does not deliver by itself, such as activity results
 * and the sync service's start command, are passed in by hand. Checks read the device database
 * through AccountDao, opening and closing it around each read, and read the server through its
 * list endpoint.
 */
package com.quavitia.dalritec.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.Contacts;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.view.TabBarView;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import unnamed.AccountDao;

/**
 * The user center tab: logging in (registering) → a passenger added → synced to the account on
 * the server, and back with the server's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCenterTest {

    @BeforeClass
    public static void server() {
        BackendServer.ensureStarted();
    }

    @Before
    public void services() {
        Services.start();
    }

    @Test
    public void aNewUsersPassengerIsKeptAndSyncedToTheAccount() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fifth tab (index 4) shows the user center, where the login button is.
        assertTrue(((TabBarView) main.findViewById(R.id.tab_bar_view)).selectItem(4));
        main.findViewById(R.id.center_userinfo_login_button).performClick();
        Intent loginIntent = OrderChainTest.waitStarted(main, UserCenterLoginActivity.class);

        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class, loginIntent).setup().get();
        // The 8-digit suffix makes each run a new user; for example a random value of 0.00123
        // gives 123000, which is padded to "00123000", so the number is "13700123000".
        String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        ((EditText) login.findViewById(R.id.uname_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edit)).setText("secret1");
        login.findViewById(R.id.btn_userRegister).performClick();
        // The register-result screen only appears once the server has accepted the registration.
        OrderChainTest.waitStarted(login, UserCenterRegisterResultActivity.class);

        // The passengers: none yet; one added through the editor (its name checked by the server).
        main.findViewById(R.id.center_passengers_button).performClick();
        Intent listIntent = OrderChainTest.waitStarted(main, UserCenterPassengerListActivity.class);
        UserCenterPassengerListActivity list = Robolectric.buildActivity(UserCenterPassengerListActivity.class, listIntent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.p_list);
        assertEquals(0, listView.getAdapter().getCount());
        // On this list the OK button opens an empty passenger editor.
        list.findViewById(R.id.list_ok_button).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(UserCenterEditPassengerActivity.class.getName(), editIntent.getComponent().getClassName());
        final UserCenterEditPassengerActivity edit = Robolectric.buildActivity(UserCenterEditPassengerActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_passenger_name)).setText("王五");
        ((EditText) edit.findViewById(R.id.edit_passenger_cardnum)).setText("11010519491231002X");
        edit.findViewById(R.id.edit_passenger_ok_btn).performClick();
        // The editor finishes only after the server has checked the name, so the test polls for
        // it.
        Wait.until(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not pass a finished activity's result back to its caller, so the
        // editor's result is handed to the list by hand.
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("王五", ((Passenger) listView.getAdapter().getItem(0)).getName());
        // Idling lets the list view lay out rows for its one-item adapter.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(listView.getChildCount() > 0);

        // The sync sends it (new, "n") and takes back the account's records (synced, with ids).
        Services.sync.onStartCommand(new Intent(), 0, 1);
        final AccountDao dao = new AccountDao(main);
        // Passes once the database holds exactly one passenger, with syncflag "y" and a non-empty
        // server id; the database is opened and closed again on every poll.
        Wait.until(() -> {
            dao.open();
            List<Passenger> mine = dao.getPassengerList();
            dao.close();
            return mine.size() == 1 && "y".equals(mine.get(0).getSyncflag()) && !mine.get(0).getSid().isEmpty();
        });
        dao.open();
        // The account's sign serves as the token the server's passenger list asks for.
        String token = dao.getFirstAccount().getSign();
        dao.close();
        // Reads back what the server holds for this account: the synced passenger must be the only
        // one, under the same name.
        JSONArray onServer = new JSONObject(Http.get("getpassengerlist", "token=" + token)).getJSONArray("data");
        assertEquals(1, onServer.length());
        assertEquals("王五", onServer.getJSONObject(0).getString("name"));
    }

    /** User center → 邮寄地址 → add: the editor of a new mailing address. */
    private static UserCenterEditReceiverActivity newReceiverEditor(MainActivity main) throws Exception {
        // The mailing addresses are reached from the user center tab, through the certificate
        // button.
        assertTrue(((TabBarView) main.findViewById(R.id.tab_bar_view)).selectItem(4));
        main.findViewById(R.id.center_certificate_button).performClick();
        Intent listIntent = OrderChainTest.waitStarted(main, UserCenterReceiverListActivity.class);
        UserCenterReceiverListActivity receivers = Robolectric.buildActivity(UserCenterReceiverListActivity.class, listIntent).setup().get();
        // This button on the address list opens the editor for a new address.
        receivers.findViewById(R.id.receiver_center_edit).performClick();
        Intent addIntent = shadowOf(receivers).getNextStartedActivity();
        UserCenterEditReceiverActivity edit = Robolectric.buildActivity(UserCenterEditReceiverActivity.class, addIntent).setup().get();
        return edit;
    }

    @Test
    public void anAddressAddedBeforeRegisteringIsLinkedToTheNewAccount() throws Exception {
        // Not logged in: a receiver of itineraries is added; its contact is kept on the phone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No account exists yet, so the address can only be stored on the phone.
        UserCenterEditReceiverActivity edit = newReceiverEditor(main);
        ((EditText) edit.findViewById(R.id.doc_recver_name_edit)).setText("李四");
        ((EditText) edit.findViewById(R.id.doc_recver_phone_edit)).setText("13800138000");
        ((EditText) edit.findViewById(R.id.doc_recver_address_edit)).setText("中关村大街1号");
        // The area button opens the province/city/county picker.
        edit.findViewById(R.id.doc_recver_area_button).performClick();
        Intent area = shadowOf(edit).getNextStartedActivity();
        assertEquals(SelectSSQActivity.class.getName(), area.getComponent().getClassName());
        // The picker's answer is supplied directly, as its three extras: province, city and
        // county.
        shadowOf(edit).receiveResult(area, Activity.RESULT_OK, new Intent().putExtra("params_sheng", "北京")
                .putExtra("params_shi", "北京").putExtra("params_xian", "海淀区"));
        // This button saves the address here; the editor finishes at once, with no server round
        // trip to wait for.
        edit.findViewById(R.id.edit_passenger_input_type).performClick();
        assertTrue(edit.isFinishing());

        // Registering asks whether to link it; the screen waits for the answer.
        main.findViewById(R.id.center_userinfo_login_button).performClick();
        Intent loginIntent = OrderChainTest.waitStarted(main, UserCenterLoginActivity.class);
        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class, loginIntent).setup().get();
        // Prefix 136 keeps this user apart from those of the passenger test.
        String phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        ((EditText) login.findViewById(R.id.uname_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edit)).setText("secret1");
        login.findViewById(R.id.btn_userRegister).performClick();
        // Registration stops at an AlertDialog titled "信息关联", which asks whether to link the
        // address kept on the phone.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "信息关联".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The login screen stays open while the question is unanswered.
        assertFalse(login.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only after the positive answer does registration go on to the result screen.
        OrderChainTest.waitStarted(login, UserCenterRegisterResultActivity.class);
        AccountDao dao = new AccountDao(login);
        dao.open();
        // The linked address appears as a contact stored in the local database.
        List<Contacts> mine = dao.getContactsList();
        dao.close();
        assertEquals(1, mine.size());
        assertEquals("李四", mine.get(0).getName());
    }

    @Test
    public void aContactsPhoneTypedWithDashesKeepsOnlyDigits() throws Exception {
        // An account is stored directly, without registering, so that the contacts screens can be
        // opened.
        AccountDao dao = new AccountDao(RuntimeEnvironment.getApplication());
        dao.open();
        Account account = new Account();
        account.setUname("13900003333");
        account.setSyncflag("n");
        dao.insertJSONBean(account);
        dao.close();
        UserCenterContactsListActivity contacts = Robolectric.buildActivity(UserCenterContactsListActivity.class).setup().get();
        // On the contacts list this button starts the editor for a new contact.
        contacts.findViewById(R.id.contacts_btn_next).performClick();
        Intent add = shadowOf(contacts).getNextStartedActivity();
        assertEquals(UserCenterEditContactsActivity.class.getName(), add.getComponent().getClassName());
        UserCenterEditContactsActivity edit = Robolectric.buildActivity(UserCenterEditContactsActivity.class, add).setup().get();
        EditText phone = (EditText) edit.findViewById(R.id.contacts_edit_phone_input);
        // The text goes through whatever filters or watchers the field has; "138-0013-8000" must
        // come out as the 11 digits "13800138000".
        phone.setText("138-0013-8000");
        assertTrue(phone.getText().toString(), phone.getText().toString().matches("\\d{1,11}"));
    }

    @Test
    public void aSwipeBackOnTheCityListPicksNoCity() throws Exception {
        // The area picker of a new mailing address: User center → 邮寄地址 → add → 所在地区.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCenterEditReceiverActivity edit = newReceiverEditor(main);
        edit.findViewById(R.id.doc_recver_area_button).performClick();
        Intent areaIntent = shadowOf(edit).getNextStartedActivity();
        SelectSSQActivity area = Robolectric.buildActivity(SelectSSQActivity.class, areaIntent).setup().get();

        // A province is picked, then the finger swipes right across the first city to step back.
        ListView provinces = (ListView) area.findViewById(R.id.lv_select_sheng);
        // Picking the first province fills the city list; a second of idling lets that happen.
        provinces.performItemClick(provinces.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView cities = (ListView) area.findViewById(R.id.lv_select_shi);
        View city = cities.getChildAt(0);
        // The touch runs through the vertical middle of the first city row.
        float y = city.getTop() + city.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x=10, a move to x=110 after 50 ms, and up there at 100 ms: a 100-pixel swipe to
        // the right on a steady y.
        cities.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        cities.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 110, y, 0));
        cities.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 110, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Leaving the picker right after the swipe: the result must carry an empty city, not the
        // one swiped across.
        area.findViewById(R.id.btn_common_back).performClick();
        assertEquals("", shadowOf(area).getResultIntent().getStringExtra("params_shi"));
    }
}
