/*
 * Walks the older generation's first start screen by screen under Robolectric against a local
 * backend, then checks which broadcast receivers the screens register. Robolectric only records
 * the intent an activity starts, so each next screen is built by hand from the intent its
 * predecessor started. Each test first binds fresh query and sync services through Services.start,
 * because the screens bind those services by action. Asynchronous steps are awaited with
 * Wait.until, which runs the main looper until a condition holds. The second-start check reuses
 * the state left by the first pass through the guide.
 */
package com.quavitia.dalritec.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavitia.dalritec.plane.v2.PageMainActivity;
import com.quavitia.dalritec.plane.view.TabBarView;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/** The older generation's start: page → welcome → guide (first start) → home with five tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartChainTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any screen sends a request to the backend.
        BackendServer.ensureStarted();
    }

    @Before
    public void services() {
        // Robolectric gives each test a fresh application, so the bindService mappings for both
        // services have to be registered again before every test.
        Services.start();
    }

    @Test
    public void startLeadsThroughWelcomeAndGuideToTheHomeTabs() throws Exception {
        // setup() runs create, start and resume; the page screen hands off to the welcome screen
        // and finishes itself right away.
        PageMainActivity page = Robolectric.buildActivity(PageMainActivity.class).setup().get();
        Intent welcomeIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        assertTrue(page.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        final ShadowActivity shadowWelcome = shadowOf(welcome);
        final Intent[] next = new Intent[1];
        // The welcome screen starts its successor later, so this polls for it; a one-element array
        // carries the intent out of the lambda, whose captured locals must be effectively final.
        Wait.until(() -> (next[0] = shadowWelcome.getNextStartedActivity()) != null);
        assertEquals(UserGuideActivity.class.getName(), next[0].getComponent().getClassName());

        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, next[0]).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(8592);
        // Jumps to the third page (index 2) without animation, and the idle lets the pager lay out
        // its pages.
        pager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup lastPage = (ViewGroup) pager.getChildAt(pager.getChildCount() - 1);
        Button start = null;
        // Scans every page and keeps the last Button it finds; if no page has one, start stays
        // null and the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup p = (ViewGroup) pager.getChildAt(i);
            for (int j = 0; j < p.getChildCount(); j++) {
                if (p.getChildAt(j) instanceof Button) {
                    start = (Button) p.getChildAt(j);
                }
            }
        }
        // The start button leaves the guide for the home screen; its intent is checked on the next
        // line.
        start.performClick();
        Intent mainIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The home screen tells the server it started.
        Wait.until(() -> unnamed.QueryEngine.getLastResult("start") != null);
        // The server's answer to the start report is a JSON object whose "apicode" must read
        // "10000".
        assertEquals("10000", new org.json.JSONObject(unnamed.QueryEngine.getLastResult("start")).getString("apicode"));
        // The search tab's content is the one shown before any tab is picked.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_content_search_view).getVisibility());
        TabBarView bar = (TabBarView) main.findViewById(R.id.tab_bar_view);
        // selectItem returns true on a switch; index 4 is the fifth tab, whose content is the user
        // center view.
        assertTrue(bar.selectItem(4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_content_center_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tab_content_search_view).getVisibility());

        // A second start goes straight to the home screen.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // No guide this time, because the first pass already went through it; next[0] is reused
        // for the new intent.
        final ShadowActivity shadowAgain = shadowOf(again);
        Wait.until(() -> (next[0] = shadowAgain.getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void theScreensHearQueryStatusesAndCloseAllOnlyFromTheApp() throws Exception {
        // Built with no intent, as a launcher start would build it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        int screens = 0;
        // Counts the registered receivers that are either the query-status receiver or listen for
        // the close-all action, and requires RECEIVER_NOT_EXPORTED on every one; the assertion
        // message names the filter's first action.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof RootActivity.QueryHelperReceiver
                    || w.intentFilter.hasAction("com.quavitia.dalritec.plane.RootActivity_FINISH_ALL")) {
                screens++;
                assertTrue(w.intentFilter.getAction(0), (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        // Exactly two such registrations are expected across the whole application.
        assertEquals(2, screens);
        // The app's own close-all still closes its screens.
        welcome.sendBroadcast(new Intent("com.quavitia.dalritec.plane.RootActivity_FINISH_ALL"));
        // The broadcast is delivered on the main looper, so it must be idled before the welcome
        // screen can be finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
    }
}
