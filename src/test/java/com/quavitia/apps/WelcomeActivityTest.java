package com.quavitia.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.quavitia.dalritec.plane.R;
import com.quavitia.model.QuavitiaQueryService;
import com.quavitia.plane2.app.MainApplication;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: the launcher opens the welcome screen, which routes to the guide or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void startBackend() {
        BackendServer.ensureStarted();
        // Robolectric runs no service on bindService: hand it the query service's binder.
        Context app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, QuavitiaQueryService.class);
        Intent bind = new Intent("com.quavitia.model.QuavitiaQueryService").setComponent(name);
        // The service is created directly and its binder taken from onBind. It is then registered
        // with the shadow application, so a later bindService with a matching intent connects to
        // this binder.
        IBinder binder = Robolectric.buildService(QuavitiaQueryService.class, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
    }

    private Intent launch() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        // the splash waits 1.6 s before it routes
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // Routing away must also finish the splash screen.
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideThenMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);

        Intent first = launch();
        // The route is an implicit VIEW intent with a custom-scheme URI, not an explicit
        // component.
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        assertEquals("kxplane://guide", first.getDataString());

        // This second launch sees the state the first launch left, so it expects the main screen
        // instead of the guide.
        Intent later = launch();
        assertEquals("kxplane://plane_main", later.getDataString());
        // Restricting the intent to this package makes resolveActivity look only at the app's own
        // manifest entries.
        later.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("com.quavitia.plane2.ui.activity.PlaneMainActivity",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(later, 0).activityInfo.name);
    }

    @Test
    public void guideHostShowsTheThreeGuidePages() {
        Intent guide = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("kxplane://guide"));
        guide.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(GuideActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(guide, 0).activityInfo.name);
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pager);
        // The guide pager holds exactly three pages.
        assertEquals(3, pager.getAdapter().getCount());
    }
}
