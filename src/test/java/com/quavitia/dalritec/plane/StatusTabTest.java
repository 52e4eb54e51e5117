/*
 * Drives the status tab from a route search to a single flight, then follows and unfollows that
 * flight against the local backend. Each screen is built from the intent its predecessor started,
 * and OrderChainTest.waitStarted is used to wait for screens that start asynchronously. An account
 * is written straight into the device database before the detail screen is built, because
 * following a flight needs one. The follow button's label is the only outward sign of the server's
 * answer, so the test polls for it.
 */
package com.quavitia.dalritec.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.bean.FlightStatus;
import com.quavitia.dalritec.plane.view.TabBarView;
import com.quavitia.dalritec.plane.view.TabContentStatusView;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AccountDao;

/** The status tab: a route's flights of a day → one flight's status → followed, then not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusTabTest {

    @BeforeClass
    public static void server() {
        BackendServer.ensureStarted();
    }

    @Before
    public void services() {
        Services.start();
    }

    @Test
    public void aRoutesStatusesLeadToAFlightThatCanBeFollowedAndUnfollowed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 is the second tab, whose content is the status view.
        assertTrue(((TabBarView) main.findViewById(R.id.tab_bar_view)).selectItem(1));
        TabContentStatusView status = (TabContentStatusView) main.findViewById(R.id.tab_content_status_view);
        status.setDepart("北京");
        status.setArrive("上海");
        // The date is tomorrow on a GMT+8 calendar. Its month is zero-based as Calendar gives it
        // and is passed on unchanged.
        Calendar tomorrow = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        status.setDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        main.findViewById(R.id.tabcontent_status_searchinput_button_search).performClick();
        // Waits until the home screen starts the status list, and returns that screen's intent.
        Intent listIntent = OrderChainTest.waitStarted(main, FlightStatusListActivity.class);
        // The search results travel to the list screen as a parcelable list under "status_list".
        ArrayList<FlightStatus> statuses = listIntent.getParcelableArrayListExtra("status_list");
        assertFalse(statuses.isEmpty());

        FlightStatusListActivity list = Robolectric.buildActivity(FlightStatusListActivity.class, listIntent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.flight_status_list);
        // One row per status carried in the intent.
        assertEquals(statuses.size(), listView.getAdapter().getCount());
        // A click on the first row opens its detail screen.
        shadowOf(listView).performItemClick(0);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(FlightStatusDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        // Following needs an account on the device.
        AccountDao dao = new AccountDao(main);
        // The account is stored before the detail screen is built, so that screen finds it during
        // setup; syncflag "n" marks it as not yet synced.
        dao.open();
        Account account = new Account();
        account.setUname("13900001111");
        account.setSyncflag("n");
        dao.insertJSONBean(account);
        dao.close();

        FlightStatusDetailActivity detail = Robolectric.buildActivity(FlightStatusDetailActivity.class, detailIntent).setup().get();
        // the status's airport and expected departure, under the backend's keys
        assertTrue(((TextView) detail.findViewById(R.id.flight_status_depart_city)).getText().toString().endsWith("机场"));
        // The departure time must show as exactly two digits, a colon and two digits, for example
        // "08:05".
        assertTrue(((TextView) detail.findViewById(R.id.flight_status_depart_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        final Button follow = (Button) detail.findViewById(R.id.flight_status_follow_btn);
        assertEquals("关注此航班", follow.getText().toString());
        follow.performClick();
        // Following goes through the server asynchronously, so only the changed label shows that
        // it succeeded; the second click has to switch it back.
        Wait.until(() -> "取消关注".equals(follow.getText().toString()));
        follow.performClick();
        Wait.until(() -> "关注此航班".equals(follow.getText().toString()));
    }
}
