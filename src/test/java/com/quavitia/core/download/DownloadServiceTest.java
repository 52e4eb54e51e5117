/*
 * A download task added through a model must come out as a started-service intent. The test builds
 * the download service from that intent, runs one start command, then checks the saved file and
 * what the service announced. Three cases are covered: a fresh fetch from a body TestHost serves,
 * with a finish broadcast and an install notification; a fetch that finds a ".download" part left
 * by an earlier try; and a cached file reused while its URL is never served.
 */
package com.quavitia.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quavitia.TestHost;
import com.quavitia.core.KxApplication;
import com.quavitia.model.ForceUpdateQueryAction;
import com.quavitia.model.QuavitiaDownloadService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowNotification;

/** A download task handed to a model goes to the download service, which fetches the file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /** The update's download: plane-5.6.apk from url into dir, not taken from a cache. */
    private static DownloadInfo update(final File dir, final String url) {
        // isReuseCache false makes the service fetch even when a file of that name exists; the
        // group is "update".
        return new DownloadInfo() {
            public boolean isEnabled() { return true; }
            public String getTitle() { return "机票 5.6"; }
            public boolean isReuseCache() { return false; }
            public long getCacheMaxAge() { return 0; }
            public String getGroup() { return "update"; }
            public String getSaveDir() { return dir.getPath(); }
            public String getFileName() { return "plane-5.6.apk"; }
            public String getUrl() { return url; }
        };
    }

    @Test
    public void apkIsFetchedAndOfferedForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final byte[] apk = "PK-fake-apk-content".getBytes("UTF-8");
        final String url = TestHost.serve("/plane-5.6.apk", apk);
        final File dir = app.getFilesDir();
        // the device has room where the file is saved
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        new ForceUpdateQueryAction((KxApplication) app).addDownloadTask(update(dir, url));

        // Adding the task does not download in place. It starts the download service, whose intent
        // is taken off the shadow application's queue.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(QuavitiaDownloadService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) runs onStartCommand once with flags 0 and start id 1, as the platform
        // would after startService.
        Robolectric.buildService(QuavitiaDownloadService.class, start).create().startCommand(0, 1);

        final File target = new File(dir, "plane-5.6.apk");
        // The fetch runs off the test thread, so the test polls until the file exists.
        TestHost.await(() -> target.exists());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        boolean finished = false;
        // Any broadcast with the finish action counts, wherever it sits in the list.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            finished |= "com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH".equals(b.getAction());
        }
        assertEquals(true, finished);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Assumes the download's notification is the first one posted.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent gives the intent wrapped by the PendingIntent. Its APK MIME type is what
        // hands the file to the package installer.
        Intent install = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void partOfAnEarlierTryIsNotKeptBeforeTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final byte[] apk = "PK-fake-apk-content".getBytes("UTF-8");
        final String url = TestHost.serve("/plane-5.6.apk", apk);
        final File dir = app.getFilesDir();
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        // an earlier try broke off and left its part
        Files.write(new File(dir, "plane-5.6.apk.download").toPath(), "PK-fake".getBytes("UTF-8"));
        new ForceUpdateQueryAction((KxApplication) app).addDownloadTask(update(dir, url));
        Robolectric.buildService(QuavitiaDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        final File target = new File(dir, "plane-5.6.apk");
        TestHost.await(() -> target.exists());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void cachedFileIsReusedWithoutFetching() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final File dir = app.getFilesDir();
        Files.write(new File(dir, "logo.png").toPath(), new byte[] {1, 2, 3});
        DownloadInfo info = new DownloadInfo() {
            public boolean isEnabled() { return false; }
            public String getTitle() { return null; }
            public boolean isReuseCache() { return true; }
            public long getCacheMaxAge() { return 0; }
            public String getGroup() { return "Imageloader"; }
            public String getSaveDir() { return dir.getPath(); }
            public String getFileName() { return "logo.png"; }
            public String getUrl() { return "http://127.0.0.1:18090/never-served.png"; }
        };
        new ForceUpdateQueryAction((KxApplication) app).addDownloadTask(info);
        Robolectric.buildService(QuavitiaDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // The broadcast list is read right after startCommand with no wait. For a cached file, the
        // finish must therefore be sent before startCommand returns.
        Intent finish = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.quavitia.core.download.BROADCAST_DOWNLOADED_FINISH", finish.getAction());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "logo.png").toPath()));
    }
}
