/*
 * Checks the analytics collector end to end against the local backend: a fetched config switches
 * collection on, tracked page events are appended as tab-separated lines to the "log" file in the
 * app's files directory, and a later start uploads them. Every test first calls
 * startWithFetchedConfig, because the first initialisation only fetches the config and the second
 * one collects by it. Log contents are read through lines, which polls until enough lines are
 * present. The lines follow the shape of the string given to SpCacheController.setLastLogTime:
 * epoch seconds, page, event code and a JSON object.
 */
package com.quavitia.framework.module.analyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavitia.TestHost;
import com.quavitia.framework.module.analyst.config.AnalystConfig;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.controller.SpCacheController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.ReportActions;

/**
 * With collection switched on by the config the app fetches, page events become lines of the
 * event log, which the next start uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalystManagerTest {
    private Application app;
    private File log;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // The event log is the file named "log" in the app's files directory.
        log = new File(app.getFilesDir(), "log");
    }

    /** The main screen's start fetches the config; the next start collects by it. */
    private void startWithFetchedConfig() throws Exception {
        // The first initialisation fetches the config; once it says to collect, the second one
        // starts collecting by it.
        ModuleRegistry.initAnalytics(app);
        TestHost.await(() -> AnalystConfig.load(app).shouldCollect(app));
        ModuleRegistry.initAnalytics(app);
    }

    private List<String> lines(int count) throws Exception {
        // Polls until the file exists and holds at least count lines, then reads it once more for
        // the caller.
        TestHost.await(() -> log.exists() && Files.readAllLines(log.toPath(), StandardCharsets.UTF_8).size() >= count);
        return Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void pageEventIsLoggedUnderItsCodeAndUploaded() throws Exception {
        startWithFetchedConfig();
        AnalystManager.trackPage("m.jipiao.homepage", "homepage_search");
        final String line = lines(1).get(0);
        // Field 0 is the timestamp and is not checked; fields 1 to 3 are the page, the code mapped
        // from the key and the extra data.
        String[] fields = line.split("\t");
        assertEquals("m.jipiao.homepage", fields[1]);
        assertEquals("106", fields[2]);
        assertEquals("{}", fields[3]);

        // A new start uploads the log, and the backend's record of "appevent" uploads must then
        // contain this exact line.
        ModuleRegistry.initAnalytics(app);
        TestHost.await(() -> ReportActions.received("appevent").contains(line));
    }

    @Test
    public void unknownKeyIsNotLoggedAndReturnAfterAPauseClosesThePage() throws Exception {
        startWithFetchedConfig();
        AnalystManager.trackPage("m.jipiao.homepage", "no_such_key");
        // Sets the last logged line to one dated 60 seconds ago, so that the next event comes
        // after a pause.
        SpCacheController.setLastLogTime(app, (System.currentTimeMillis() / 1000 - 60) + "\tm.jipiao.homepage\t106\t{}\n");
        // After that pause this event writes two lines: first one carrying code "199-199", then
        // one carrying "198".
        AnalystManager.trackPage("m.jipiao.homepage", "homepage_in");
        List<String> lines = lines(2);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).contains("\t199-199\t"));
        assertTrue(lines.get(1).contains("\t198\t"));
    }

    @Test
    public void payNowOnThePaymentMethodsIsToldApartFromASideSlide() throws Exception {
        startWithFetchedConfig();
        AnalystManager.trackPage("m.jipiao.payindex", "howtopay_paynow");
        AnalystManager.trackPage("m.jipiao.payindex", "suretopay_slide_left");
        List<String> lines = lines(2);
        // The two keys on the payment page must map to different codes: "910" for pay-now and
        // "909" for the slide.
        assertEquals("910", lines.get(0).split("\t")[2]);
        assertEquals("909", lines.get(1).split("\t")[2]);
    }
}
