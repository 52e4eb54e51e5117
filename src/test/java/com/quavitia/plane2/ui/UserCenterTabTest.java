package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

    /** The login page the tab opens: the form reads in order, the password stays masked until 显示密码, the chosen tab reads clearly. */
    @Test
    public void loginPageReadsInOrderAndMasksThePassword() throws Exception {
        final PlaneMainActivity main = start(PlaneMainActivity.class, PlaneMainActivityTest.fromGuide());
        main.findViewById(R.id.radio_button4).performClick();
        idle();
        tab(main).findViewById(R.id.center_login).performClick();
        PlaneLoginActivity login = start(PlaneLoginActivity.class, sentBy(main));

        int[] order = {R.id.header_login, R.id.uname_label, R.id.uname, R.id.password, R.id.is_show_password, R.id.login};
        for (int i = 1; i < order.length; i++) {
            assertTrue(top(login.findViewById(order[i - 1])) < top(login.findViewById(order[i])));
        }

        EditText password = (EditText) login.findViewById(R.id.password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.is_show_password).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        Button chosen = (Button) login.findViewById(R.id.header_login);
        Button other = (Button) login.findViewById(R.id.header_register);
        assertTrue(contrast(chosen) >= 3 && contrast(other) >= 3);
        assertNotEquals(background(chosen), background(other));
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    private static int background(Button b) {
        return ((BitmapDrawable) b.getBackground()).getBitmap().getPixel(0, 0);
    }

    /** The contrast ratio of the button's text on its background (1 to 21). */
    private static double contrast(Button b) {
        double a = luminance(b.getCurrentTextColor()), c = luminance(background(b));
        return (Math.max(a, c) + 0.05) / (Math.min(a, c) + 0.05);
    }

    private static double luminance(int color) {
        double[] rgb = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            rgb[i] = rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }
}
