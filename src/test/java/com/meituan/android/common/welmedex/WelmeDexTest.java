package com.meituan.android.common.welmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.meituan.android.time.ServerTime;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * WelmeDex.init with its native library in place (any loadable library of this machine, copied to
 * where init looks for it): the security report goes to SEC_REPORT_URL (a loopback server here)
 * at most once a day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelmeDexTest {
    private static final long HOUR = 60L * 60 * 1000;
    private HttpServer server;
    private final List<String> reports = new CopyOnWriteArrayList<String>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File lib = new File(context.getFilesDir(), "libmtguard.so");
        Files.copy(Paths.get(System.getProperty("java.home"), "lib", "libsyslookup.so"), lib.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // SEC_REPORT_URL in the manifest: http://127.0.0.1:18086/sign/v2
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18086), 0);
        server.createContext("/sign/v2", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            reports.add(body.toString(StandardCharsets.ISO_8859_1.name()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("welmedex", Context.MODE_PRIVATE);
    }

    @Test
    public void firstInitReportsAndSavesTheTime() throws Exception {
        long before = ServerTime.currentTime();
        WelmeDex.init(context);
        assertTrue(prefs().getLong("report_time", 0) >= before);
        for (int i = 0; i < 500 && reports.size() < 2; i++) Thread.sleep(10);
        assertEquals(2, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("\"sdkType\":\"fingerprint\""));
        assertTrue(reports.get(1), reports.get(1).contains("\"sdkType\":\"welmedex\""));
    }

    @Test
    public void reportsAgainOnlyAfterADay() throws Exception {
        long recent = ServerTime.currentTime() - 23 * HOUR;
        prefs().edit().putLong("report_time", recent).commit();
        WelmeDex.init(context);
        assertEquals(recent, prefs().getLong("report_time", 0));

        long old = ServerTime.currentTime() - 25 * HOUR;
        prefs().edit().putLong("report_time", old).commit();
        WelmeDex.init(context);
        assertTrue(prefs().getLong("report_time", 0) > old);
        for (int i = 0; i < 500 && reports.size() < 2; i++) Thread.sleep(10);
        assertEquals(2, reports.size());
    }

    @Test
    public void fingerprintCarriesTheBatteryState() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 40);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 200);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        context.sendStickyBroadcast(battery);
        // As on a device: registerReceiver returns the sticky intent at once, but delivers it to the
        // receiver later on the main thread, so a receiver unregistered before that never gets it.
        // (Robolectric would call the receiver inside registerReceiver.)
        Context device = new ContextWrapper(context) {
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                return super.registerReceiver(null, filter);
            }

            @Override
            public void unregisterReceiver(BroadcastReceiver receiver) {
            }
        };
        String data = new String(WelmeDex.userIdentification(device), StandardCharsets.UTF_8);
        // user action: user|level in percent|battery change|charging by USB|plugged by USB|...
        String userAction = data.split("\\}\\}")[5];
        assertTrue(userAction, userAction.contains("|20|1.0|1|1|"));
    }
}
