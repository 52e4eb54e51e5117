/*
 * Exercises the account screens against the shared backend: registration and login, a password
 * reset by SMS code, and a password change. Each test first registers a fresh random phone through
 * submitLogin, and the later steps depend on that account. Success shows either as a saved user
 * read back through PlaneLoginModel or as a success dialog, which latestDialogMessage is polled
 * for.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavitia.core.KxApplication;
import com.quavitia.dalritec.plane.R;
import com.quavitia.model.plane.PlaneLoginModel;
import com.quavitia.model.plane.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class PlaneAccountTest {

    private KxApplication app;
    private String phone;

    @Before
    public void setUp() {
        PlaneScreens.connect();
        app = (KxApplication) RuntimeEnvironment.getApplication();
        // "139" plus eight zero-padded random digits gives an 11-digit number, new for each test,
        // so registration does not hit an existing account.
        phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    /**
     * Fills in and submits the login form, switching to registration first when register is true.
     * It returns only after the screen finishes, which is how a successful answer is detected.
     */
    private PlaneLoginActivity submitLogin(boolean register, String password) {
        PlaneLoginActivity login = PlaneScreens.start(PlaneLoginActivity.class, new Intent(app, PlaneLoginActivity.class));
        if (register) {
            long t = SystemClock.uptimeMillis();
            // A bare touch-down on the register header, not a click, switches the form to
            // registration.
            login.findViewById(R.id.header_register).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        ((EditText) login.findViewById(R.id.uname)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        PlaneScreens.waitFor(login::isFinishing);
        return login;
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no alert has been shown, so a polling condition can compare it without
        // failing.
        return dialog == null ? null : Shadows.shadowOf(dialog).getMessage().toString();
    }

    /** A new phone number registers, and then logs in; either way the user is saved. */
    @Test
    public void registerThenLogin() {
        submitLogin(true, "abc123");
        UserInfo registered = PlaneLoginModel.loadSavedUser(app);
        assertEquals(phone, registered.getUserName());

        // Clearing the saved user makes the second check see what the login saved, not what
        // registration left behind.
        PlaneLoginModel.clearSavedUser(app);
        submitLogin(false, "abc123");
        UserInfo loggedIn = PlaneLoginModel.loadSavedUser(app);
        assertEquals(phone, loggedIn.getUserName());
        // Unlike the check after registration, the login must also leave a token.
        assertNotNull(loggedIn.getToken());
    }

    /** A forgotten password is reset with the SMS code; the set page then reports success. */
    @Test
    public void forgottenPasswordIsReset() {
        submitLogin(true, "abc123");
        PlaneForgotPasswordActivity forgot = PlaneScreens.start(PlaneForgotPasswordActivity.class,
                new Intent(app, PlaneForgotPasswordActivity.class).putExtra("uname", phone));
        // Requesting the code for the uname extra finishes this page and opens the set-password
        // page.
        forgot.findViewById(R.id.verificaion).performClick();
        PlaneScreens.waitFor(forgot::isFinishing);
        Intent next = Shadows.shadowOf(forgot).getNextStartedActivity();
        assertEquals(PlaneSetPasswordActivity.class.getName(), next.getComponent().getClassName());

        // The code entered below is read from the backend's record of the SMS messages sent to
        // this phone.
        PlaneSetPasswordActivity set = PlaneScreens.start(PlaneSetPasswordActivity.class, next);
        ((EditText) set.findViewById(R.id.verificaion)).setText(Store.smsTo(phone));
        ((EditText) set.findViewById(R.id.password)).setText("xyz789");
        PlaneScreens.clickText(set, "确认");
        // The reset answer arrives asynchronously, so the dialog message is polled until it reads
        // that the password was changed.
        PlaneScreens.waitFor(() -> "密码修改成功".equals(latestDialogMessage()));
    }

    /** A logged-in user changes the password with the old one. */
    @Test
    public void passwordIsChanged() {
        // The old password entered below has to match the one registered here.
        submitLogin(true, "abc123");
        PlaneChangePasswordActivity change = PlaneScreens.start(PlaneChangePasswordActivity.class,
                new Intent(app, PlaneChangePasswordActivity.class));
        ((EditText) change.findViewById(R.id.old_password)).setText("abc123");
        ((EditText) change.findViewById(R.id.password)).setText("new456");
        PlaneScreens.clickText(change, "确认修改");
        PlaneScreens.waitFor(() -> "密码修改成功".equals(latestDialogMessage()));
    }
}
