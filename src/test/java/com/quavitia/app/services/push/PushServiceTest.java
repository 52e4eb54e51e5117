/*
 * Checks that a created push service connects to the local push server under its own id, and that
 * a "msg" frame sent to that id is acknowledged and then shown as a notification. Each step waits
 * on a condition through TestHost.await before the next one runs.
 */
package com.quavitia.app.services.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quavitia.TestHost;
import com.quavitia.dalritec.plane.R;

import backend.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older push service: same route and frames; its receiver shows the flight-status message. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void flightStatusMessageIsNotified() throws Exception {
        PushServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        PushService service = Robolectric.buildService(PushService.class).create().get();
        final String uuid = service.getSUUID();
        // Waits until the server lists this id as connected, so that the frame sent next has a
        // receiver.
        TestHost.await(() -> PushServer.connectedClients().contains(uuid));

        final int id = PushServer.send(uuid,
                "{\"type\":\"msg\",\"data\":{\"scheme\":\"kxplane://follow.flight.status.detail?sid=4711\",\"content\":\"MU5101 已起飞\"}}");
        // Waits for the acknowledgement before looking for the notification the receiver posts.
        TestHost.await(() -> PushServer.acknowledged(id));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id the test expects, 4711, is the sid carried in the frame's scheme.
        Notification n = TestHost.await(() -> shadowOf(nm).getNotification(4711));
        assertEquals("MU5101 已起飞", n.tickerText.toString());
        assertEquals(R.drawable.plane_icon, n.icon);
        service.onDestroy();
    }
}
