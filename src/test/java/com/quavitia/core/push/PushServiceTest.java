package com.quavitia.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quavitia.TestHost;
import com.quavitia.model.QuavitiaPushService;

import backend.PushServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push service finds its server through the route server, takes a message and acknowledges it; the receiver shows it. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void receivedMessageIsAcknowledgedAndNotified() throws Exception {
        PushServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        QuavitiaPushService service = Robolectric.buildService(QuavitiaPushService.class).create().get();
        // Sending before the server lists this uuid as connected would leave the message with no
        // client to reach.
        final String uuid = service.getServiceUuid();
        TestHost.await(() -> PushServer.connectedClients().contains(uuid));

        // send returns the message id that the acknowledgement check below looks up.
        final int id = PushServer.send(uuid,
                "{\"type\":\"msg\",\"data\":{\"scheme\":\"kxplane://message.center\",\"content\":\"您的航班有新动态\"}}");
        TestHost.await(() -> PushServer.acknowledged(id));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lambda yields null until a notification is active, so the wait ends on the first one
        // posted and returns it.
        Notification n = TestHost.await(() -> nm.getActiveNotifications().length > 0 ? shadowOf(nm).getAllNotifications().get(0) : null);
        assertEquals("您的航班有新动态", n.tickerText.toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("kxplane://message.center", open.getDataString());
        boolean told = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            told |= "New_Message_Broadcast".equals(b.getAction());
        }
        assertTrue(told);
        // The controller took the service only through create, so it is destroyed by hand at the
        // end.
        service.onDestroy();
    }

    /** A message whose content passes 32767 bytes is taken and acknowledged like a short one. */
    @Test
    public void longMessageIsAcknowledgedAndNotified() throws Exception {
        PushServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        QuavitiaPushService service = Robolectric.buildService(QuavitiaPushService.class).create().get();
        final String uuid = service.getServiceUuid();
        TestHost.await(() -> PushServer.connectedClients().contains(uuid));

        StringBuilder notice = new StringBuilder();
        // Each phrase is 16 characters, so the loop stops after 1250 appends at exactly 20000. In
        // UTF-8 a phrase is 36 bytes: ten three-byte characters and six ASCII. The content is
        // therefore 45000 bytes.
        while (notice.length() < 20000) {
            notice.append("您关注的航班MU5101已起飞。");
        }
        final int id = PushServer.send(uuid,
                "{\"type\":\"msg\",\"data\":{\"scheme\":\"kxplane://message.center\",\"content\":\"" + notice + "\"}}");
        TestHost.await(() -> PushServer.acknowledged(id));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = TestHost.await(() -> nm.getActiveNotifications().length > 0 ? shadowOf(nm).getAllNotifications().get(0) : null);
        // The whole text must survive into the ticker, not a cut part of it.
        assertEquals(notice.toString(), n.tickerText.toString());
        service.onDestroy();
    }

    /** At boot the receivers the manifest registers start both push services. */
    @Test
    public void bootStartsThePushServices() {
        Application app = RuntimeEnvironment.getApplication();
        // The boot intent goes to receivers the manifest registers; idle runs them on the main
        // looper.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<String>();
        // Drains the started-service queue. Each intent is resolved through the package manager,
        // so implicit intents are counted by their service class too.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(app.getPackageManager().resolveService(i, 0).serviceInfo.name);
        }
        // The list of started services is the failure message, which shows what did start.
        assertTrue(started.toString(), started.contains(QuavitiaPushService.class.getName()));
        assertTrue(started.toString(), started.contains(com.quavitia.app.services.push.PushService.class.getName()));
    }
}
