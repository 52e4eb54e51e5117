/*
 * Opens PlaneFlightListActivity under Robolectric from an intent that carries the depart and
 * arrive cities and a date, with BackendServer started before each test. The backend answers on
 * its own threads, so idleUntil alternates short sleeps with main-looper idles until a view
 * condition holds. A date five days ahead must give a price-sorted list whose rows lead on to the
 * agency list. A date two hundred days ahead must end on the retry view, and the view must still
 * be there after the filter is confirmed.
 */
package com.quavitia.plane2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.otaList.PlaneSingleOtaListActivity;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The one-way flight list as PlaneFlightListActivity.start opens it: flights of the route and date
 * from the backend, sorted by price, and a row going on to the agencies of that flight.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaneFlightListActivityTest {

    /**
     * Screens.stopServers destroys only the screens that Screens itself opened. The activities
     * here are built directly, so for these tests it drains the looper, replaces the event bus and
     * puts back a saved time zone if one was stored.
     */
    @org.junit.After
    public void closeScreens() {
        Screens.stopServers();
    }

    @Before
    public void startBackend() {
        // Started before every test, because each test's activity requests its flights from this
        // backend as soon as it is set up.
        BackendServer.ensureStarted();
    }

    static PlaneCity2 city(String code, String name) {
        PlaneCity2 city = new PlaneCity2();
        city.setCode(code);
        city.setName(name);
        return city;
    }

    /**
     * Today plus the given number of days in the default time zone, formatted yyyy-MM-dd.
     * Calendar.add carries over into the next month or year, so a large offset such as 200 still
     * gives a valid date.
     */
    static String daysAhead(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Runs the main looper until the condition holds: the backend answers on its own threads. */
    static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 25 ms, about five seconds in all. Each round sleeps first so the
        // backend threads can answer, then idles so their posted callbacks run on the main looper.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that never held fails the test here
        // instead of letting it go on.
        assertTrue(condition.call());
    }

    @Test
    public void listsTheRouteCheapestFirstAndOpensTheAgenciesOfARow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneFlightListActivity.class);
        intent.putExtra("depart", city("BJS", "北京"));
        intent.putExtra("arrive", city("SHA", "上海"));
        intent.putExtra("date", daysAhead(5));
        final PlaneFlightListActivity activity = Robolectric.buildActivity(PlaneFlightListActivity.class, intent)
                .setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The adapter is set and holds more items than its header and footer views, so at least
        // one flight row has arrived.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                + list.getFooterViewsCount());

        // The first and last flight rows sit between the headers and the footers. For example,
        // with 1 header, 1 footer and 7 items, the flights are at 1 through 5.
        int first = list.getHeaderViewsCount();
        int last = list.getAdapter().getCount() - list.getFooterViewsCount() - 1;
        PlaneFlight2 cheapest = (PlaneFlight2) list.getAdapter().getItem(first);
        PlaneFlight2 dearest = (PlaneFlight2) list.getAdapter().getItem(last);
        // The default order is cheapest first; only the two ends are compared.
        assertTrue(cheapest.getPrice() <= dearest.getPrice());

        // The price sort button reverses the order, so the new first row costs at least as much as
        // the old last one.
        activity.findViewById(R.id.mSortPriceBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((PlaneFlight2) list.getAdapter().getItem(first)).getPrice() >= dearest.getPrice());

        // Clicks the first flight row, using its position as the id, and expects the activity to
        // start the agency list for that flight.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so a second call would not see it
        // again.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaneSingleOtaListActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A day with nothing on sale: the backend's failure reaches the list, which offers a retry. */
    @Test
    public void aDayWithoutFlightsOffersARetry() throws Exception {
        dayWithoutFlights();
    }

    private static PlaneFlightListActivity dayWithoutFlights() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneFlightListActivity.class);
        intent.putExtra("depart", city("BJS", "北京"));
        intent.putExtra("arrive", city("SHA", "上海"));
        // Two hundred days ahead is beyond the 20 to 170 days that Screens.freshTravelDay hands
        // out to bookings, and the test treats it as a day with nothing on sale.
        intent.putExtra("date", daysAhead(200));
        final PlaneFlightListActivity activity = Robolectric.buildActivity(PlaneFlightListActivity.class, intent)
                .setup().get();
        // isShown is true only when the retry root and all its ancestors are visible, so this
        // waits for the failure to actually reach the screen.
        idleUntil(() -> activity.findViewById(R.id.mReRequestRoot).isShown());
        return activity;
    }

    /** The filter confirmed on a day without flights: no list came, and the screen stays. */
    @Test
    public void filterConfirmedWithoutFlights() throws Exception {
        PlaneFlightListActivity activity = dayWithoutFlights();
        // Opens the filter and confirms it while no flight list has loaded; the screen must keep
        // showing the retry view.
        activity.findViewById(R.id.filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.filter_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.mReRequestRoot).isShown());
    }
}
