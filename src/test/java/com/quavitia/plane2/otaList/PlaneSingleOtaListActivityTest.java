/*
 * Robolectric test of the one-way agency list against the test backend. It fetches flights with
 * getflightwiththreecode, wraps the first one with the cities and date the flight list adds, and
 * builds a OneWayRequest with buildTripModel. start() runs from a bare activity, and the intent it
 * records is used to build the list activity. After window focus the list loads agencies, and
 * clicking a row must open the one-way order form.
 */
package com.quavitia.plane2.otaList;

import static com.quavitia.TestHost.await;
import static org.junit.Assert.assertEquals;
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
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.commitOrder.PlaneSingleCommitOrderActivity;
import com.quavitia.plane2.eventbus.GetFlightWithThreeCodeEvent;
import com.quavitia.plane2.model.OneWayRequest;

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
public class PlaneSingleOtaListActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    /**
     * EventBus subscriber whose event stays null until the flight reply is delivered on the main
     * thread.
     */
    public static class Flights {
        GetFlightWithThreeCodeEvent event;

        public void onEventMainThread(GetFlightWithThreeCodeEvent e) {
            event = e;
        }
    }

    /** A chosen flight's agencies are listed with their prices; choosing one opens the order form. */
    @Test
    public void listsAgenciesAndGoesOnToTheOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Flights flights = new Flights();
        EventBus.getDefault().register(flights);
        // Three days ahead keeps the flight date in the future on every run.
        String date = DateUtils.formatDate(DateUtils.addDays(new Date(), 3));
        Map<String, String> params = new HashMap<String, String>();
        params.put("depart", "BJS");
        params.put("arrive", "SHA");
        params.put("date", date);
        HttpExecutor.getInstance().getRequest(app, "getflightwiththreecode", params, GetFlightWithThreeCodeEvent.class, null, flights);
        await(() -> flights.event != null);
        EventBus.getDefault().unregister(flights);
        // The first returned flight is the one used, both for the header check and for the agency
        // query.
        PlaneFlight2 flight = flights.event.getData().get(0);

        // the flight list hands the chosen flight on like this
        PlaneFlight2Wrap wrap = new PlaneFlight2Wrap(flight);
        PlaneCity2 depart = new PlaneCity2();
        depart.setName("北京");
        depart.setCode("BJS");
        PlaneCity2 arrive = new PlaneCity2();
        arrive.setName("上海");
        arrive.setCode("SHA");
        wrap.setDepart(depart);
        wrap.setArrive(arrive);
        wrap.setDate(date);
        // This is the same conversion the price-check tests use, so both work from requests built
        // the same way.
        OneWayRequest trip = PlaneSingleOtaListActivity.buildTripModel(wrap);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PlaneSingleOtaListActivity.start(caller, trip);
        // The intent start() recorded is reused to build the activity, which checks that its
        // extras survive the trip into onCreate.
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();

        PlaneSingleOtaListActivity activity = Robolectric.buildActivity(PlaneSingleOtaListActivity.class, intent).setup().get();
        // The header is the airline name followed directly by the flight number, with no
        // separator.
        assertEquals(flight.getCoName() + flight.getFn(), ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        // Window focus starts the agency request here, so it must come before waiting on the list.
        activity.onWindowFocusChanged(true);
        final ListView list = (ListView) activity.findViewById(R.id.ota_list_view);
        // await polls until the list is shown, which happens once the agencies have loaded.
        await(() -> list.getVisibility() == View.VISIBLE);
        // More than one entry is required so that position 1, used below, exists.
        assertTrue(list.getAdapter().getCount() > 1);

        // getView builds the row at position 1 so its price text can be checked before the click.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.price)).getText().length() > 0);
        list.performItemClick(row, 1, 1);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // The click must open the one-way order form, not the round-trip one.
        assertEquals(PlaneSingleCommitOrderActivity.class.getName(), next.getComponent().getClassName());
    }
}
