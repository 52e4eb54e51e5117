/*
 * Tests the flight status screens under Robolectric against the connected backend through a
 * PlaneMainModel whose callback appends each answer to a shared queue. Each query helper sets the
 * model's fields, fires the query, waits until the queue is non-empty, and takes the head. The
 * queue is empty again before the next query. The tests feed the found statuses into the list and
 * detail screens and check follow and unfollow. They also send a push broadcast and follow its
 * notification link to the detail screen.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.dalritec.plane.R;
import com.quavitia.model.plane.FlightStatusDetailModel;
import com.quavitia.model.plane.PlaneMainModel;
import com.quavitia.model.plane.bean.FlightStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaneFlightStatusTest {

    /**
     * Each query answer becomes one entry. An error adds an empty list, so a waiting test still
     * wakes up and then fails on its size checks.
     */
    private final ArrayList<ArrayList<FlightStatus>> results = new ArrayList<ArrayList<FlightStatus>>();
    private PlaneMainModel query;

    @Before
    public void setUp() {
        // The backend connection is made before the model is built.
        PlaneScreens.connect();
        // The status page's query model, as the flight status tab drives it.
        query = new PlaneMainModel((KxApplication) RuntimeEnvironment.getApplication());
        // The two success callbacks and the two error callbacks all feed the same queue. The tests
        // tell answers apart only by the order in which they query.
        query.setQueryCallback(new PlaneMainModel.QueryCallback() {
            public void onFlightStatusByDate(ArrayList<FlightStatus> list) {
                results.add(list);
            }

            public void onFlightStatusByFlightNo(ArrayList<FlightStatus> list) {
                results.add(list);
            }

            public void onFlightStatusByDateError() {
                results.add(new ArrayList<FlightStatus>());
            }

            public void onFlightStatusByFlightNoError() {
                results.add(new ArrayList<FlightStatus>());
            }

            // Logout and generic query answers are not used by these tests and are ignored.
            public void onLogoutResult(String text, String result) {
            }

            public void onQueryResult(String result, QueryResponse response) {
            }
        });
    }

    /**
     * The date and both cities must be set before the query fires. The head of the queue is
     * removed so that the next call waits for a fresh answer.
     */
    private ArrayList<FlightStatus> byRoute() {
        // Tomorrow's flights, so none has landed yet.
        query.initArriveDate();
        query.setStatusDepartCity("北京");
        query.setStatusArriveCity("上海");
        query.queryFlightStatusByDate();
        PlaneScreens.waitFor(() -> results.size() > 0);
        return results.remove(0);
    }

    /**
     * The detail screen receives the title, built as the flight number plus a fixed suffix, and
     * the status itself under "hangbanstatus".
     */
    private PlaneFlightStatusDetailActivity openDetail(FlightStatus status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneFlightStatusDetailActivity.class);
        intent.putExtra("title", status.flightNo + "航班状态");
        intent.putExtra("hangbanstatus", status);
        return PlaneScreens.start(PlaneFlightStatusDetailActivity.class, intent);
    }

    /**
     * Reads the status held by the detail screen's model rather than its views. The cast requires
     * getActModel to return a FlightStatusDetailModel.
     */
    private static FlightStatus shown(PlaneFlightStatusDetailActivity detail) {
        return ((FlightStatusDetailModel) detail.getActModel()).getFlightStatus();
    }

    /** Statuses by route fill the list screen; a tapped row opens its detail. */
    @Test
    public void routeStatusesListedAndOpened() {
        ArrayList<FlightStatus> statuses = byRoute();
        // At least two statuses are needed, because the test taps row 1 below.
        assertTrue(statuses.size() > 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneFlightStatusListActivity.class);
        intent.putExtra("title", "北京-上海航班状态");
        intent.putExtra("date", query.getFlightDateText());
        // The list screen is handed the statuses directly, so its row count must equal the size of
        // the list it was given.
        intent.putParcelableArrayListExtra("status_list", statuses);
        PlaneFlightStatusListActivity list = PlaneScreens.start(PlaneFlightStatusListActivity.class, intent);

        ListView rows = (ListView) list.findViewById(R.id.ListViewResultList);
        assertEquals(statuses.size(), rows.getAdapter().getCount());
        // The second row is tapped so that a match on the flight number shows the tap mapped to
        // that row, not simply the first one.
        PlaneScreens.clickRow(rows, 1);

        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PlaneFlightStatusDetailActivity.class.getName(), next.getComponent().getClassName());
        FlightStatus picked = next.getParcelableExtra("hangbanstatus");
        assertEquals(statuses.get(1).flightNo, picked.flightNo);
    }

    /** A flight found by number is followed and unfollowed from its detail; the followed list shows it meanwhile. */
    @Test
    public void flightNumberDetailFollowsAndUnfollows() {
        // A flight number from the route search is reused, so the number search queries a flight
        // that exists.
        String fn = byRoute().get(0).flightNo;
        query.setFlightNumber(fn);
        query.queryFlightStatusByFlightNo();
        PlaneScreens.waitFor(() -> results.size() > 0);
        ArrayList<FlightStatus> one = results.remove(0);
        // A search by flight number must return exactly one status.
        assertEquals(1, one.size());

        PlaneFlightStatusDetailActivity detail = openDetail(one.get(0));
        assertTrue(PlaneScreens.text(detail.getWindow().getDecorView(), R.id.TextViewName).startsWith(fn));
        assertFalse(shown(detail).followed);

        detail.findViewById(R.id.ButtonFollow).performClick();
        // Following completes asynchronously, so the test polls until the button's label changes
        // before it checks the model's followed flag.
        PlaneScreens.waitFor(() -> "取消关注".equals(PlaneScreens.text(detail.getWindow().getDecorView(), R.id.ButtonFollow)));
        assertTrue(shown(detail).followed);

        PlaneFollowedFlightListActivity followed = PlaneScreens.start(PlaneFollowedFlightListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneFollowedFlightListActivity.class));
        ListView rows = (ListView) followed.findViewById(R.id.ListViewResultList);
        // The followed list must show exactly one row.
        PlaneScreens.waitFor(() -> rows.getAdapter().getCount() == 1);

        // Unfollowing goes through ButtonCancel. The label of ButtonFollow then returns to its
        // original text.
        detail.findViewById(R.id.ButtonCancel).performClick();
        PlaneScreens.waitFor(() -> "关注此航班".equals(PlaneScreens.text(detail.getWindow().getDecorView(), R.id.ButtonFollow)));
        assertFalse(shown(detail).followed);
    }

    /** A status push reaches the push receiver; its notice's link opens this program's detail of the flight, which loads it. */
    @Test
    public void pushLinkLoadsDetail() {
        // The push is built the way the push service hands on a message: a JSON string whose data
        // holds a deep link carrying the flight's sid and a notice text.
        FlightStatus status = byRoute().get(0);
        Application app = RuntimeEnvironment.getApplication();
        // as the push service hands a message on
        Intent push = new Intent("com.quavitia.core.push.ReceivedMessage");
        push.putExtra("com.quavitia.core.push.received_message", "{\"type\":\"msg\",\"data\":{\"scheme\":"
                + "\"kxplane://follow.flight.status.detail?sid=" + status.sid + "\",\"content\":\"航班已起飞\"}}");
        app.sendBroadcast(push);
        PlaneScreens.idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the sid parsed as an int, so the sid must be numeric.
        // The link is the intent saved in the notice's PendingIntent.
        Intent link = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(Integer.parseInt(status.sid)).contentIntent).getSavedIntent();
        // Exactly one activity must resolve the link, and it must be the detail screen.
        List<ResolveInfo> screens = app.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, screens.size());
        assertEquals(PlaneFlightStatusDetailActivity.class.getName(), screens.get(0).activityInfo.name);
        // The resolved class is set on the link so the screen can be started directly with it.
        link.setClassName(app, screens.get(0).activityInfo.name);
        PlaneFlightStatusDetailActivity detail = PlaneScreens.start(PlaneFlightStatusDetailActivity.class, link);

        // the status arrives on the query's thread, the screen shows it on the main one
        PlaneScreens.waitFor(() -> shown(detail) != null && shown(detail).loaded
                && PlaneScreens.text(detail.getWindow().getDecorView(), R.id.TextViewName).startsWith(status.flightNo));
        // Once loaded, the detail's model must hold the same flight number as the status the push
        // referred to.
        assertEquals(status.flightNo, shown(detail).flightNo);
    }
}
