package com.quavitia.plane;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavitia.TestHost;
import com.quavitia.model.QuavitiaQueryService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * What the plane screen tests share: the backend stand-in on this machine, the app's query
 * service bound the way the app binds it, and waiting for the answers to arrive.
 */
final class PlaneScreens {

    private PlaneScreens() {
    }

    /** Starts the backend stand-in and lets bindService reach the app's own query service. */
    static void connect() {
        // The app's dates are Beijing dates; the device it runs on keeps Beijing time.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        BackendServer.ensureStarted();
        TestHost.bindService(QuavitiaQueryService.class, "com.quavitia.model.QuavitiaQueryService");
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (see TestHost.await). */
    static void waitFor(Callable<Boolean> condition) {
        try {
            TestHost.await(condition);
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks the list row at position the way a tap does. */
    static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the first view showing this text, as a tap on it does. */
    static void clickText(Activity activity, String label) {
        View v = findText(activity.getWindow().getDecorView(), label);
        if (v == null) {
            throw new AssertionError("no view shows " + label);
        }
        v.performClick();
        idle();
    }

    private static View findText(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
