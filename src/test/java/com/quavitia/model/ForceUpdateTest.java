/*
 * Checks the forced-update path, with the backend running and the query service bound through
 * TestHost. requestForceUpdate asks for the app config and compares it with the app's version
 * name. An old version gets the update activity started and a KxApplication.KillSelf broadcast
 * sent. The started intent carries the version JSON that the prompt shows. With the version name
 * left as it is, nothing is started.
 */
package com.quavitia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.quavitia.TestHost;
import com.quavitia.core.KxApplication;
import com.quavitia.dalritec.plane.R;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app config query, through the query service: an out-of-date app is made to update. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {
    private Application app;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        TestHost.bindService(QuavitiaQueryService.class, "com.quavitia.model.QuavitiaQueryService");
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void oldVersionGetsTheUpdatePromptAndTheAppCloses() throws Exception {
        // Sets the installed version name to "4.0" so the app counts as out of date.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.0";
        new ForceUpdateQueryAction((KxApplication) app).requestForceUpdate();
        // The query answers asynchronously, so the started-activity queue is polled until the
        // prompt appears.
        Intent prompt = TestHost.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ForceUpdateActivity.class.getName(), prompt.getComponent().getClassName());
        boolean killed = false;
        // The kill request is found by its action among all broadcasts sent, whatever their order.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            killed |= "KxApplication.KillSelf".equals(b.getAction());
        }
        assertTrue(killed);

        ForceUpdateActivity activity = Robolectric.buildActivity(ForceUpdateActivity.class, prompt).setup().get();
        // The title and download link are compared with this JSON extra rather than with fixed
        // strings.
        JSONObject version = new JSONObject(prompt.getStringExtra("ForceUpdateActivity.ContentJSONString"));
        assertEquals(version.getString("new_version_title"), ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        activity.findViewById(R.id.ok).performClick();
        // Tapping ok opens the download URL with ACTION_VIEW.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(version.getString("download_url"), download.getDataString());
    }

    @Test
    public void currentVersionIsLeftAlone() throws Exception {
        new ForceUpdateQueryAction((KxApplication) app).requestForceUpdate();
        // The absence of a prompt cannot be awaited, so the test waits 1.5 s and then runs the
        // main looper twenty times with 50 ms pauses, about one second more, before checking.
        Thread.sleep(1500);
        for (int i = 0; i < 20; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
