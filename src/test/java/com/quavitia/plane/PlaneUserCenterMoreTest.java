/*
 * Tests the user centre's more page and the web view screen it opens: logging out clears the saved
 * user, the about and safety links start the right activities, and the web view loads the address
 * it is given. setUp binds the app to the local backend before each test, so register and logout
 * can reach the server.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.webkit.WebView;

import com.quavitia.core.KxApplication;
import com.quavitia.dalritec.plane.R;
import com.quavitia.model.plane.PlaneLoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlaneUserCenterMoreTest {

    private KxApplication app;

    @Before
    public void setUp() {
        PlaneScreens.connect();
        app = (KxApplication) RuntimeEnvironment.getApplication();
    }

    /** The "more" page logs the saved user out on the server and forgets the user here. */
    @Test
    public void logoutClearsSavedUser() {
        final PlaneLoginModel account = new PlaneLoginModel(app);
        // The phone number is 137 followed by eight random digits padded with zeros, so 0.00123 ×
        // 1e8 gives 123000 and the number 13700123000; each run thus tries a new user.
        account.register("137" + String.format("%08d", (int) (Math.random() * 1e8)), "abc123");
        // register saves the user asynchronously; a non-empty saved user name shows it has
        // finished.
        PlaneScreens.waitFor(() -> !PlaneLoginModel.loadSavedUser(app).getUserName().isEmpty());

        PlaneUserCenterMoreActivity more = PlaneScreens.start(PlaneUserCenterMoreActivity.class,
                new Intent(app, PlaneUserCenterMoreActivity.class));
        more.findViewById(R.id.center_logout).performClick();
        // Logout is asynchronous too; the saved user name turning empty is the sign the user has
        // been forgotten here.
        PlaneScreens.waitFor(() -> PlaneLoginModel.loadSavedUser(app).getUserName().isEmpty());
    }

    /** Its links open the about page and the safety page in the web view. */
    @Test
    public void linksOpenPages() {
        PlaneUserCenterMoreActivity more = PlaneScreens.start(PlaneUserCenterMoreActivity.class,
                new Intent(app, PlaneUserCenterMoreActivity.class));
        // getNextStartedActivity removes the start it returns, so the next call sees only the
        // safety link's start.
        more.findViewById(R.id.center_about).performClick();
        assertEquals(PlaneAboutQuavitiaActivity.class.getName(),
                Shadows.shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        more.findViewById(R.id.center_safe).performClick();
        Intent web = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(PlaneWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The safety page goes through the shared web view screen, told apart by its title extra.
        assertEquals("安全保障", web.getStringExtra("title"));
    }

    /** The web view screen loads the page it is given under its title. */
    @Test
    public void webViewLoadsPage() {
        Intent intent = new Intent(app, PlaneWebViewActivity.class);
        intent.putExtra("title", "新用户首单立减");
        intent.putExtra("h5url", "http://127.0.0.1:18080/page/welcome");
        PlaneWebViewActivity page = PlaneScreens.start(PlaneWebViewActivity.class, intent);
        WebView web = (WebView) page.findViewById(R.id.webwiew);
        // The shadow records the last URL passed to the web view, so this checks the h5url extra
        // is loaded as given.
        assertEquals("http://127.0.0.1:18080/page/welcome", Shadows.shadowOf(web).getLastLoadedUrl());
        // The intent the screen runs with carries no pay_url extra.
        assertNull(page.getIntent().getStringExtra("pay_url"));
    }
}
