/*
 * Robolectric tests of the round-trip agency list against the test backend. Each test fetches real
 * flight pairs with getFlightPrices, turns the first pair into a RoundTripRequest with
 * toTripModel, and hands it to start(). The first test builds the activity from the intent start()
 * recorded, gives it window focus to load agencies, then clicks a row and expects the round-trip
 * order form. The second test shows that start() launches nothing for an overnight outbound leg on
 * a go date written with slashes.
 */
package com.quavitia.plane2.otaList;

import static com.quavitia.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.round.PlaneRoundFlight2;
import com.quavitia.plane2.commitOrder.PlaneRoundCommitOrderActivity;
import com.quavitia.plane2.eventbus.round.GetFlightPriceEvent;
import com.quavitia.plane2.model.RoundTripRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class PlaneRoundOtaListActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    /**
     * EventBus subscriber whose event stays null until the flight-pair reply is posted on the main
     * thread.
     */
    public static class Flights {
        GetFlightPriceEvent event;

        public void onEventMainThread(GetFlightPriceEvent e) {
            event = e;
        }
    }

    /** A chosen round trip's agencies are listed with both legs' fares; choosing one opens the order form. */
    @Test
    public void listsAgenciesAndGoesOnToTheOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Flights flights = new Flights();
        EventBus.getDefault().register(flights);
        // Dates three and six days ahead keep both legs in the future on every run.
        String go = DateUtils.formatDate(DateUtils.addDays(new Date(), 3));
        String back = DateUtils.formatDate(DateUtils.addDays(new Date(), 6));
        Map<String, String> params = new HashMap<String, String>();
        params.put("depart", "BJS");
        params.put("arrive", "SHA");
        params.put("fdate", go);
        params.put("bdate", back);
        HttpExecutor.getInstance().getRequest(app, "getFlightPrices", params, GetFlightPriceEvent.class, null, flights);
        await(() -> flights.event != null);
        EventBus.getDefault().unregister(flights);

        // the round-trip list hands the chosen pair on like this
        PlaneRoundFlight2 trip = PlaneRoundFlight2.newInstance(flights.event.getData().get(0));
        PlaneCity2 depart = new PlaneCity2();
        depart.setName("北京");
        depart.setCode("BJS");
        PlaneCity2 arrive = new PlaneCity2();
        arrive.setName("上海");
        arrive.setCode("SHA");
        trip.setDepart(depart);
        trip.setArrive(arrive);
        trip.setGoDate(go);
        trip.setBackDate(back);
        // toTripModel converts the chosen pair into the request the list activity reads; start()
        // is then called the way the flight list calls it.
        RoundTripRequest request = PlaneRoundOtaListActivity.toTripModel(trip);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PlaneRoundOtaListActivity.start(caller, request);
        // Under Robolectric, start() only records the intent. Building the activity from that
        // intent checks that the extras it wrote are the ones onCreate reads.
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();

        PlaneRoundOtaListActivity activity = Robolectric.buildActivity(PlaneRoundOtaListActivity.class, intent).setup().get();
        // The departure city name set above appears in the header.
        assertEquals("北京", ((TextView) activity.findViewById(R.id.depart_city)).getText().toString());
        // Window focus starts the agency loading here, so this call must come before waiting on
        // the list.
        activity.onWindowFocusChanged(true);
        final ListView list = (ListView) activity.findViewById(R.id.ota_list_view);
        // The request is asynchronous and the list is shown once results arrive, so await polls
        // until it becomes visible.
        await(() -> list.getVisibility() == View.VISIBLE);
        // More than one entry is required so that position 1, used below, exists.
        assertTrue(list.getAdapter().getCount() > 1);

        // getView builds the row at position 1 so its price text can be checked before the click.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.price)).getText().length() > 0);
        // Clicking position 1 with id 1 fires the list's item-click listener as a tap would.
        list.performItemClick(row, 1, 1);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // The click leads to the round-trip order form, recorded as the next started activity.
        assertEquals(PlaneRoundCommitOrderActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A leg landing the next day on a go date that can't be read opens no agent list and doesn't crash. */
    @Test
    public void overnightLegOnAnUnreadableDateOpensNothing() throws Exception {
        final Flights flights = new Flights();
        EventBus.getDefault().register(flights);
        Map<String, String> params = new HashMap<String, String>();
        params.put("depart", "BJS");
        params.put("arrive", "SHA");
        params.put("fdate", DateUtils.formatDate(DateUtils.addDays(new Date(), 3)));
        params.put("bdate", DateUtils.formatDate(DateUtils.addDays(new Date(), 6)));
        HttpExecutor.getInstance().getRequest(RuntimeEnvironment.getApplication(), "getFlightPrices", params,
                GetFlightPriceEvent.class, null, flights);
        await(() -> flights.event != null);
        EventBus.getDefault().unregister(flights);

        PlaneRoundFlight2 trip = PlaneRoundFlight2.newInstance(flights.event.getData().get(0));
        PlaneCity2 depart = new PlaneCity2();
        depart.setCode("BJS");
        PlaneCity2 arrive = new PlaneCity2();
        arrive.setCode("SHA");
        trip.setDepart(depart);
        trip.setArrive(arrive);
        // The go date is written with slashes, and the outbound leg departs at 23:30 and arrives
        // at 01:10, so placing its next-day arrival depends on reading that date.
        trip.setGoDate("2030/05/03");
        trip.setBackDate("2030/05/06");
        trip.getForwardSegment().setDepartTime("23:30");
        trip.getForwardSegment().setArriveTime("01:10");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PlaneRoundOtaListActivity.start(caller, PlaneRoundOtaListActivity.toTripModel(trip));
        // No intent was started, so start() gave up instead of opening the list; the test reaching
        // this point shows no exception escaped.
        assertNull(Shadows.shadowOf(caller).getNextStartedActivity());
    }
}
