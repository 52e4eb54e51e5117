package com.quavitia.dalritec.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.annotation.Config;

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
        assertTrue(((TabBarView) main.findViewById(R.id.tab_bar_view)).selectItem(4));
        main.findViewById(R.id.center_userinfo_login_button).performClick();
        Intent loginIntent = OrderChainTest.waitStarted(main, UserCenterLoginActivity.class);

        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class, loginIntent).setup().get();
        String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        ((EditText) login.findViewById(R.id.uname_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edit)).setText("secret1");
        login.findViewById(R.id.btn_userRegister).performClick();
        OrderChainTest.waitStarted(login, UserCenterRegisterResultActivity.class);

        // The passengers: none yet; one added through the editor (its name checked by the server).
        main.findViewById(R.id.center_passengers_button).performClick();
        Intent listIntent = OrderChainTest.waitStarted(main, UserCenterPassengerListActivity.class);
        UserCenterPassengerListActivity list = Robolectric.buildActivity(UserCenterPassengerListActivity.class, listIntent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.p_list);
        assertEquals(0, listView.getAdapter().getCount());
        list.findViewById(R.id.list_ok_button).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(UserCenterEditPassengerActivity.class.getName(), editIntent.getComponent().getClassName());
        final UserCenterEditPassengerActivity edit = Robolectric.buildActivity(UserCenterEditPassengerActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_passenger_name)).setText("王五");
        ((EditText) edit.findViewById(R.id.edit_passenger_cardnum)).setText("11010519491231002X");
        edit.findViewById(R.id.edit_passenger_ok_btn).performClick();
        Wait.until(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("王五", ((Passenger) listView.getAdapter().getItem(0)).getName());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(listView.getChildCount() > 0);

        // The sync sends it (new, "n") and takes back the account's records (synced, with ids).
        Services.sync.onStartCommand(new Intent(), 0, 1);
        final AccountDao dao = new AccountDao(main);
        Wait.until(() -> {
            dao.open();
            List<Passenger> mine = dao.getPassengerList();
            dao.close();
            return mine.size() == 1 && "y".equals(mine.get(0).getSyncflag()) && !mine.get(0).getSid().isEmpty();
        });
        dao.open();
        String token = dao.getFirstAccount().getSign();
        dao.close();
        JSONArray onServer = new JSONObject(Http.get("getpassengerlist", "token=" + token)).getJSONArray("data");
        assertEquals(1, onServer.length());
        assertEquals("王五", onServer.getJSONObject(0).getString("name"));
    }
}
