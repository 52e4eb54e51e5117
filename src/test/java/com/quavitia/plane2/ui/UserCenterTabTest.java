package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane.PlaneLoginActivity;
import com.quavitia.plane.PlaneOrdersActivity;
import com.quavitia.plane2.ui.activity.PlaneMainActivity;
import com.quavitia.plane2.ui.activity.PlaneMessageCenterActivity;
import com.quavitia.plane2.ui.activity.PlaneMyPromoCodelistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's user center: logged out, a login, the rows it opens, the promo badge, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTabTest {

    @Before
    public void servers() {
        startServers();
    }

    @After
    public void restore() {
        stopServers();
    }

    private static View tab(PlaneMainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("tab5").getView();
    }

    @Test
    public void loginShowsTheUserTheRowsOpenTheirScreensAndLogoutEndsIt() throws Exception {
        final PlaneMainActivity main = start(PlaneMainActivity.class, PlaneMainActivityTest.fromGuide());
        main.findViewById(R.id.radio_button4).performClick();
        idle();
        assertEquals(View.VISIBLE, tab(main).findViewById(R.id.center_login).getVisibility());
        assertEquals(View.GONE, tab(main).findViewById(R.id.logout).getVisibility());

        // the login page registers a new phone number
        tab(main).findViewById(R.id.center_login).performClick();
        Intent loginIntent = sentBy(main);
        assertEquals(PlaneLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        away(main);
        final String phone = registerOnLoginPage(loginIntent);
        back(main);
        assertEquals(View.GONE, tab(main).findViewById(R.id.center_login).getVisibility());
        assertEquals(phone, ((TextView) tab(main).findViewById(R.id.user_uname)).getText().toString());
        assertEquals(View.VISIBLE, tab(main).findViewById(R.id.logout).getVisibility());

        // shown again, the tab counts the account's usable promo codes
        main.findViewById(R.id.radio_button0).performClick();
        idle();
        main.findViewById(R.id.radio_button4).performClick();
        await(() -> tab(main).findViewById(R.id.promo_count).getVisibility() == View.VISIBLE
                && ((TextView) tab(main).findViewById(R.id.promo_count)).length() > 0);
        assertEquals("1", ((TextView) tab(main).findViewById(R.id.promo_count)).getText().toString());

        int[] rows = {R.id.orders, R.id.my_promo_code, R.id.message_center};
        Class<?>[] screens = {PlaneOrdersActivity.class, PlaneMyPromoCodelistActivity.class, PlaneMessageCenterActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tab(main).findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), sentBy(main).getComponent().getClassName());
        }

        tab(main).findViewById(R.id.logout).performClick();
        await(() -> tab(main).findViewById(R.id.center_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab(main).findViewById(R.id.logout).getVisibility());
    }
}
