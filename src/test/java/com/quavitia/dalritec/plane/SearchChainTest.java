/*
 * A Robolectric test runs a one-way search against the local backend: the home tab's search opens
 * the flight list. It clicks the cheapest flight to show its agencies' offers, and opens one
 * offer's flight detail. Each screen is built from the intent its predecessor started, read from
 * the activity's shadow and polled for with Wait.until because answers come later. Besides the
 * list rows, it checks that the date strip shows fares on more than one day, and that an agencies'
 * row hides all its children when given no agencies. Two helpers search a view tree for the first
 * view of a type, one of them only among visible OtaViews.
 */
package com.quavitia.dalritec.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavitia.dalritec.plane.view.FlightListItemView;
import com.quavitia.dalritec.plane.view.FlightOtaItemView;
import com.quavitia.dalritec.plane.view.OtaView;
import com.quavitia.dalritec.plane.view.PriceDateView;
import com.quavitia.dalritec.plane.view.PriceView;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppUtils;
import unnamed.FlightDetailParams;

/** One-way search from the home tab → flight list → an agency's offer → the flight's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchChainTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class so the search hits the same backend.
        BackendServer.ensureStarted();
    }

    @Before
    public void services() {
        Services.start();
    }

    @Test
    public void searchListsFlightsWhoseOfferOpensTheDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search waits for the fare trend answer, so the date strip below has fares from it.
        Wait.until(() -> unnamed.QueryEngine.getLastResult("getFlightWithQushi") != null);
        final ShadowActivity shadowMain = shadowOf(main);
        main.findViewById(R.id.search_button1).performClick();
        final Intent[] next = new Intent[1];
        // Each poll pops one started intent and stops only at the flight list; any other intent
        // started first is dropped.
        Wait.until(() -> (next[0] = shadowMain.getNextStartedActivity()) != null
                && FlightListActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertEquals("北京", next[0].getStringExtra("depart"));
        assertEquals("上海", next[0].getStringExtra("arrive"));
        // The search leaves its result in a static field of AppUtils, which the list and the
        // checks below read.
        assertTrue(AppUtils.lastFlightListResult.getFlightList().size() > 0);

        FlightListActivity list = Robolectric.buildActivity(FlightListActivity.class, next[0]).setup().get();
        final ListView listView = (ListView) list.findViewById(R.id.common_list_list);
        // Position 0 is a header, so a count above 1 means at least one flight row.
        Wait.until(() -> listView.getAdapter().getCount() > 1);
        // The date strip: the fare trend's lowest fares, not only the searched day's.
        android.widget.LinearLayout days = PriceDateView.getContainer(
                find(list.getWindow().getDecorView(), PriceDateView.class));
        // A day counts as priced when the first child of its price view is visible; more than one
        // such day shows fares beyond the searched day.
        int priced = 0;
        for (int i = 0; i < days.getChildCount(); i++) {
            View yen = find(days.getChildAt(i), PriceView.class).getChildAt(0);
            priced += yen.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertTrue(priced > 1);
        // The first row after the header: the cheapest flight, sorted by fare.
        FlightListItemView row = (FlightListItemView) listView.getAdapter().getView(1, null, listView);
        row.performClick();
        // Clicking the flight adds agency rows, so the count passes flights plus the header; for
        // example 10 flights must give more than 11.
        Wait.until(() -> listView.getAdapter().getCount() > AppUtils.lastFlightListResult.getFlightList().size() + 1);
        // The row right after the clicked flight holds its agencies.
        View otaRow = listView.getAdapter().getView(2, null, listView);
        OtaView ota = findOta(otaRow);
        assertNotNull(ota);
        // The same agencies' row given no agencies: its rows hide.
        FlightOtaItemView emptied = (FlightOtaItemView) listView.getAdapter().getView(2, null, listView);
        emptied.setOtas(new java.util.ArrayList<unnamed.FlightInfo>());
        for (int i = 0; i < emptied.getChildCount(); i++) {
            assertEquals(View.GONE, emptied.getChildAt(i).getVisibility());
        }
        // Clicking the visible offer starts the flight detail, read below from the list's shadow.
        ota.performClick();
        final ShadowActivity shadowList = shadowOf(list);
        Wait.until(() -> (next[0] = shadowList.getNextStartedActivity()) != null);
        assertEquals(FlightDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The detail's data comes from the price-check answer carried as a string extra.
        FlightDetailParams params = new FlightDetailParams(next[0].getStringExtra("check_flight_price_result"));
        assertEquals("10000", params.getApiCode());
        assertTrue(params.getAdultPrice() > 0);
        assertEquals("北京", params.getFlightDepart());

        FlightDetailActivity detail = Robolectric.buildActivity(FlightDetailActivity.class, next[0]).setup().get();
        assertEquals("北京 - 上海", ((android.widget.TextView) detail.findViewById(R.id.flight_detail_route)).getText().toString());
    }

    /**
     * Depth-first search in child order, returning v itself when it matches, the first match below
     * it otherwise, or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // Views that are not groups fall out of the loop at once, so leaves end the recursion.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Like find, but an OtaView found below v is taken only if it is visible, so hidden ones are
     * passed over and the search goes on; v itself is returned whatever its visibility.
     */
    private static OtaView findOta(View v) {
        if (v instanceof OtaView) {
            return (OtaView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                OtaView found = findOta(g.getChildAt(i));
                if (found != null && found.getVisibility() == View.VISIBLE) {
                    return found;
                }
            }
        }
        return null;
    }
}
