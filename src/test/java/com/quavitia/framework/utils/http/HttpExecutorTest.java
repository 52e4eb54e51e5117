/*
 * Sends a getNearbyAirPortCity request through HttpExecutor and checks that its answer, or an
 * offline failure, is posted on the greenrobot EventBus. The test object subscribes itself to the
 * bus for each test and stores whichever event arrives in a field. TestHost.await polls until that
 * field is set. The offline case removes the active network through the ConnectivityManager shadow
 * and also checks the toast the app shows.
 */
package com.quavitia.framework.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.quavitia.TestHost;
import com.quavitia.dalritec.plane.R;
import com.quavitia.framework.eventbus.EventInfo;
import com.quavitia.plane2.eventbus.GetNearbyAirPortCityEvent;

import backend.BackendServer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A request through HttpExecutor: the parsed answer, or the failure, is posted on the event bus. */
@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {
    /**
     * Set by the bus callbacks and read by the tests; each test gets a new instance, so both start
     * out null.
     */
    private GetNearbyAirPortCityEvent answer;
    private EventInfo failure;

    /**
     * EventBus finds subscriber methods by the name onEventMainThread and the parameter type, and
     * calls them on the main thread.
     */
    public void onEventMainThread(GetNearbyAirPortCityEvent event) {
        answer = event;
    }

    public void onEventMainThread(EventInfo info) {
        failure = info;
    }

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        // Registered for each test and unregistered after it, so the bus keeps no reference to a
        // finished test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void ask(String city) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", city);
        HttpExecutor.getInstance().getRequest(RuntimeEnvironment.getApplication(), "getNearbyAirPortCity", params,
                GetNearbyAirPortCityEvent.class, null, this);
    }

    @Test
    public void answerIsPostedAsItsEvent() throws Exception {
        ask("上海");
        // Waits until the answer field is set and returns it.
        GetNearbyAirPortCityEvent event = TestHost.await(() -> answer);
        // The parsed answer carries apicode 10000, the city from the server's data and the
        // request's own parameters.
        assertEquals(10000, event.getApiCode());
        assertEquals("上海", event.getData().getCity());
        assertEquals("上海", event.getRequestParams().get("city"));
        assertEquals(HttpExecutorTest.class, event.getCurrentClass());
    }

    @Test
    public void offlineRequestPostsNoNetworkAndTheAppSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the request count as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ask("上海");
        TestHost.await(() -> failure);
        // Offline is reported as an EventInfo with eventCode -3, and no answer event is posted.
        assertEquals(-3, failure.eventCode);
        assertNull(answer);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
