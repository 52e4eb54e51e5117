package com.quavitia.app.services.apkpackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An update answer for this app opens the update prompt; the package receivers show and clear the notice. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateReceiverTest {
    private static final String ANSWER = "{\"force\":\"1\",\"new_version_name\":\"5.7\",\"new_version_title\":\"发现新版本5.7\","
            + "\"new_version_log\":\"修复已知问题\",\"download_url\":\"http://127.0.0.1:18080/download/plane-5.7.apk\"}";

    private Intent update(String appName) {
        return new Intent().putExtra("APPNAME", appName).putExtra("RESULT", ANSWER);
    }

    @Test
    public void forcedUpdatePromptOpensTheDownload() {
        Application app = RuntimeEnvironment.getApplication();
        new ForceUpdateReceiver().onReceive(app, update("kxplane"));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(ForceUpdateTipActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("com.quavitia.app.services.apkpackage.ForceUpdateReceiver.NEED_FORCE_UPDATE_BROADCAST",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        ForceUpdateTipActivity tip = Robolectric.buildActivity(ForceUpdateTipActivity.class, prompt).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:18080/download/plane-5.7.apk", shadowOf(tip).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateForAnotherAppIsIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        new ForceUpdateReceiver().onReceive(app, update("kxhotel"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateNoticeShownUntilTheAppRuns() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new ApkPackageReceiver().onReceive(app, update("kxplane"));
        assertEquals("发现新版本5.7", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
        new CheckApkRunReceiver().onReceive(app, new Intent().putExtra("APPNAME", "kxplane"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
