package com.quavitia.plane2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitia.TestHost;
import com.quavitia.model.QuavitiaQueryService;
import com.quavitia.plane2.bean.PlaneCity2;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** What the part C screen tests share: the servers, starting a screen by its caller's intent, waiting, finding views. */
final class Screens {
    private Screens() {
    }

    /** The backend stand-in, and the query service Robolectric doesn't bind by itself. */
    static void startServers() {
        BackendServer.ensureStarted();
        TestHost.bindService(QuavitiaQueryService.class, "com.quavitia.model.QuavitiaQueryService");
    }

    /** The intent the screen started last. */
    static Intent sentBy(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started by " + from.getClass().getSimpleName(), next);
        return next;
    }

    /** Starts the activity the intent resolves to, as the system would, and lets it settle. */
    static <T extends Activity> T start(Class<T> expected, Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("not declared: " + intent, info);
        assertEquals(expected.getName(), info.activityInfo.name);
        // as on a device, the shown window gets the focus
        T activity = Robolectric.buildActivity(expected, intent).setup().windowFocusChanged(true).get();
        idle();
        return activity;
    }

    /** An activity started for a result gets it delivered, as the system does. */
    static void answer(Activity caller, Intent request, int resultCode, Intent data) {
        shadowOf(caller).receiveResult(request, resultCode, data);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock (animations, delayed posts). */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (at most 10 s): the
     * backend answers on its own threads.
     */
    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            pass(50);
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static PlaneCity2 city(String code, String name) {
        PlaneCity2 city = new PlaneCity2();
        city.setCode(code);
        city.setName(name);
        return city;
    }

    static String daysAhead(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The views under root that are instances of type and shown. */
    static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> out = new ArrayList<V>();
        collect(root, type, out);
        return out;
    }

    private static <V extends View> void collect(View v, Class<V> type, List<V> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** The shown text view whose text contains the given text, or null. */
    static TextView text(View root, String contains) {
        for (TextView t : all(root, TextView.class)) {
            if (t.getText() != null && t.getText().toString().contains(contains)) {
                return t;
            }
        }
        return null;
    }

    /** All shown texts under root, for failure messages. */
    static String texts(View root) {
        StringBuilder b = new StringBuilder();
        for (TextView t : all(root, TextView.class)) {
            if (t.getText() != null && t.getText().length() > 0) {
                b.append('[').append(t.getText()).append(']');
            }
        }
        return b.toString();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The shown edit field whose hint contains the given text. */
    static android.widget.EditText field(View root, String hint) {
        for (android.widget.EditText e : all(root, android.widget.EditText.class)) {
            if (e.getHint() != null && e.getHint().toString().contains(hint)) {
                return e;
            }
        }
        throw new AssertionError("no field " + hint + " in " + texts(root));
    }

    /** Clicks the shown view showing the given text (or its nearest clickable parent). */
    static void click(View root, String label) {
        TextView t = text(root, label);
        if (t == null) {
            throw new AssertionError("no " + label + " in " + texts(root));
        }
        View v = t;
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** The result the finished screen handed back, delivered to its caller for the request. */
    static void returnResult(Activity caller, Intent request, Activity finished) {
        org.junit.Assert.assertTrue(finished.isFinishing());
        answer(caller, request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
