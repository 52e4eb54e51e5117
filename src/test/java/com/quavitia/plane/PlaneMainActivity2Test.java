/*
 * Exercises the older home activity under Robolectric against the connected backend, with a fresh
 * home for each test. The page helper selects a tab and returns the single view placed in the
 * content frame. Another helper waits until the home asks to start a given activity and consumes
 * that intent. Tests use these to reach the search, status, airport and user center pages, then
 * start the requested screens themselves with the captured intents. Shared state flows through the
 * home's model, the app's login, the airport help database and the backend.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quavitia.apps.view.AirportInfoView;
import com.quavitia.apps.view.FlightStatusView;
import com.quavitia.apps.view.HotelView;
import com.quavitia.apps.view.PlaneMainSearchView;
import com.quavitia.apps.view.UserCenterView;
import com.quavitia.dalritec.plane.R;
import com.quavitia.model.plane.AirportHelpDbHelper;
import com.quavitia.model.plane.PlaneMainModel;
import com.quavitia.model.plane.bean.Airport;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.plane2.bean.PlaneAirport2Select;
import com.quavitia.plane.view.PlaneTabBarView;
import com.quavitia.plane.view.SlidingTabView;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** The old home: its five tabs, the flight search and the flight status search by route. */
@RunWith(RobolectricTestRunner.class)
public class PlaneMainActivity2Test {

    /**
     * A new home is started before each test, so tab selections and model state do not carry over
     * between tests.
     */
    private PlaneMainActivity2 home;

    @Before
    public void setUp() {
        PlaneScreens.connect();
        home = PlaneScreens.start(PlaneMainActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneMainActivity2.class));
    }

    /**
     * The content frame must hold exactly one child after the switch, so the selected tab replaces
     * the previous page. Calling this again re-selects the tab and returns the page it then shows.
     */
    private View page(int tab) {
        ((PlaneTabBarView) home.findViewById(R.id.tabbar)).selectTab(tab);
        PlaneScreens.idle();
        FrameLayout content = (FrameLayout) home.findViewById(R.id.content);
        assertEquals(1, content.getChildCount());
        return content.getChildAt(0);
    }

    /**
     * The helper peeks while waiting, so no intent is consumed until one for the given class is at
     * the head. getNextStartedActivity then removes that intent and returns it.
     */
    private Intent started(Class<?> cls) {
        PlaneScreens.waitFor(() -> {
            Intent next = Shadows.shadowOf(home).peekNextStartedActivity();
            return next != null && cls.getName().equals(next.getComponent().getClassName());
        });
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    /** Each tab shows its page; the first page is the flight search. */
    @Test
    public void tabsShowTheirPages() {
        assertTrue(page(0) instanceof PlaneMainSearchView);
        assertTrue(page(1) instanceof FlightStatusView);
        assertTrue(page(2) instanceof AirportInfoView);
        assertTrue(page(3) instanceof HotelView);
        assertTrue(page(4) instanceof UserCenterView);
    }

    /** A user who just registered sees the welcome promo code counted on the user center tab. */
    @Test
    public void userCenterCountsPromoCodes() {
        // Builds an 11-digit number from the prefix and a zero-padded 8-digit random part. For
        // example, 0.00123 times 1e8 is 123000, which becomes "00123000". A fresh number keeps
        // registrations from colliding.
        String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        PlaneLoginActivity login = PlaneScreens.start(PlaneLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneLoginActivity.class));
        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (1,1) is dispatched to the register header, with no ACTION_UP after
        // it, instead of a click.
        login.findViewById(R.id.header_register).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((EditText) login.findViewById(R.id.uname)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("abc123");
        ((CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        // Waits until the login screen finishes, which signals that registration completed.
        PlaneScreens.waitFor(login::isFinishing);

        final View center = page(4);
        // The user center loads its promo count asynchronously, so the test polls until the text
        // reads "1".
        PlaneScreens.waitFor(() -> "1".equals(PlaneScreens.text(center, R.id.promo_count)));
        assertEquals(View.VISIBLE, center.findViewById(R.id.promo_count).getVisibility());
    }

    /** The airport tab's picker takes the tab's airport; the airport picked there leads the bus button to its lines. */
    @Test
    public void airportTabPicksAirportAndOpensBuses() {
        View airport = page(2);
        // The airport button asks the home to start the picker. The captured intent is used to
        // start the picker here.
        airport.findViewById(R.id.ButtonJichangNameBg).performClick();
        PlaneSelectAirportActivity picker = PlaneScreens.start(PlaneSelectAirportActivity.class,
                started(PlaneSelectAirportActivity.class));
        ListView airports = (ListView) picker.findViewById(R.id.mResultList);
        // Title rows are skipped, and the first airport with code PEK is tapped. If none is found,
        // nothing is clicked.
        for (int i = 0; i < airports.getAdapter().getCount(); i++) {
            PlaneAirport2Select a = (PlaneAirport2Select) airports.getAdapter().getItem(i);
            if (!a.isTitle() && "PEK".equals(a.getCode())) {
                PlaneScreens.clickRow(airports, i);
                break;
            }
        }
        // The pick must travel back into the home's model as its selected airport.
        PlaneScreens.waitFor(() -> {
            Airport picked = ((PlaneMainModel) home.getModel()).getSelectedAirport();
            return picked != null && "PEK".equals(picked.getCode());
        });
        // The helper database is opened and closed on each poll. The wait ends once the help info
        // for PEK is no longer expired, so the bus lines are already stored.
        final AirportHelpDbHelper db = AirportHelpDbHelper.getInstance(RuntimeEnvironment.getApplication());
        PlaneScreens.waitFor(() -> {
            db.open();
            boolean expired = db.isHelpInfoExpired("PEK");
            db.close();
            return !expired;
        });

        page(2).findViewById(R.id.ButtonJichangBusBg).performClick();
        Intent toBuses = started(PlaneBusListActivity.class);
        PlaneBusListActivity buses = PlaneScreens.start(PlaneBusListActivity.class, toBuses);
        // The first page of the pager is taken as the list of lines to the airport, and it must
        // have at least one row.
        ListView toAirport = (ListView) ((ViewPager) buses.findViewById(R.id.pager)).getChildAt(0);
        assertTrue(toAirport.getAdapter().getCount() > 0);
    }

    /** The search page's button opens the flight list for its route and the date it shows (tomorrow); the list loads. */
    @Test
    public void searchOpensFlightList() {
        View search = page(0);
        search.findViewById(R.id.search_button).performClick();
        Intent sent = started(PlaneFlightListActivity.class);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Tomorrow's date is formatted as yyyy-MM-dd. For example, a day after 2-28 in a non-leap
        // year gives 3-01.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), sent.getStringExtra("date"));

        PlaneFlightListActivity list = PlaneScreens.start(PlaneFlightListActivity.class, sent);
        // The rows must outnumber the header and footer views, so at least one flight row has
        // loaded.
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        PlaneScreens.waitFor(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
    }

    /** The status page searches its route (北京-上海) and opens the list of the statuses found. */
    @Test
    public void statusByRouteOpensList() {
        View status = page(1);
        status.findViewById(R.id.search).performClick();
        // The status page's search button must hand the found statuses to the list screen, with a
        // title naming its route.
        Intent list = started(PlaneFlightStatusListActivity.class);
        assertEquals("北京-上海航班状态", list.getStringExtra("title"));
        ArrayList<FlightStatus> found = list.getParcelableArrayListExtra("status_list");
        assertTrue(found.size() > 1);
        // At least two statuses are required, and the first one must depart from 北京.
        assertEquals("北京", found.get(0).depart);
    }

    /** The two-tab indicator, shown on the home's content, starts on the left and slides right and back. */
    @Test
    public void slidingTabMovesBetweenSides() {
        // An empty anonymous subclass is built with the home as context and made the only child of
        // the content frame, replacing the tab page.
        SlidingTabView tabs = new SlidingTabView(home) { };
        FrameLayout content = (FrameLayout) home.findViewById(R.id.content);
        content.removeAllViews();
        content.addView(tabs);
        assertEquals(View.VISIBLE, tabs.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, tabs.getChildAt(1).getVisibility());
        // Moving to a side is not immediate, so the test polls until the target child becomes
        // visible. The other child must then be invisible.
        tabs.moveToRight();
        PlaneScreens.waitFor(() -> tabs.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, tabs.getChildAt(0).getVisibility());
        tabs.moveToLeft();
        PlaneScreens.waitFor(() -> tabs.getChildAt(0).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, tabs.getChildAt(1).getVisibility());
    }
}
