/*
 * Tests the controller that fetches the favour notification from the backend, reports it to a
 * listener and keeps it in a cache. The first test fetches with nothing cached and polls until
 * both the listener and the cache hold the notification. The second hands the controller an answer
 * with an empty list and checks the listener is told null. The backend is started once for the
 * whole class.
 */
package com.quavitia.plane2.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.eventbus.FavournotifyEvent;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FavourNotificationControllerTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    /**
     * The first fetch has nothing cached; the backend's notification reaches the listener and is
     * kept, so the next screen shows it at once.
     */
    @Test
    public void fetchesAndKeepsTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous listener store the notification the test reads
        // afterwards.
        final FavourNotification[] received = new FavourNotification[1];
        FavourNotificationController controller = new FavourNotificationController(app,
                new FavourNotificationController.FavourNotificationListener() {
                    public void onNotificationReceived(FavourNotification notification) {
                        received[0] = notification;
                    }
                });
        // With nothing cached fetchNotification returns null; the notification itself arrives
        // later through the listener.
        assertNull(controller.fetchNotification());

        // Polls for up to 15 seconds, draining the main looper every 20 ms so the callback can
        // run, until both the listener and the cache have the notification.
        long end = System.currentTimeMillis() + 15000;
        FavourNotification cached = null;
        while ((received[0] == null || cached == null) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // The cache is reread on each pass, since it may fill before or after the listener
            // hears.
            cached = controller.loadCachedNotification();
        }
        assertEquals("本周预订指定航线立减20元", received[0].getContent());
        assertTrue(received[0].getUrl().endsWith("/page/favour"));
        assertEquals(received[0].getContent(), cached.getContent());
    }

    /**
     * The server answers with no running offer: the listener hears null, so a notification shown
     * from the cache is hidden.
     */
    @Test
    public void noRunningOfferHidesTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts with a non-null marker, so the null assertion below passes only if the listener
        // was actually called with null.
        final Object[] received = {"nothing heard"};
        FavourNotificationController controller = new FavourNotificationController(app,
                new FavourNotificationController.FavourNotificationListener() {
                    public void onNotificationReceived(FavourNotification notification) {
                        received[0] = notification;
                    }
                });
        FavournotifyEvent none = new FavournotifyEvent();
        // An answer with apicode 10000 and an empty list is handed straight to onEventMainThread,
        // as the event bus would deliver it, with no backend call.
        none.setApicode("10000");
        none.setData(new ArrayList<FavourNotification>());
        controller.onEventMainThread(none);
        assertNull(received[0]);
    }
}
