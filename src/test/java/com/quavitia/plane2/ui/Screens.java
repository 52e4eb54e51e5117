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
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** What the part C screen tests share: the servers, starting a screen by its caller's intent, waiting, finding views. */
public final class Screens {
    private Screens() {
    }


    private static TimeZone savedZone;

    /**
     * The backend stand-in, and the query service Robolectric doesn't bind by itself. The device
     * clock is in the users' time zone, as the flight times and dates are.
     */
    static void startServers() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        BackendServer.ensureStarted();
        TestHost.bindService(QuavitiaQueryService.class, "com.quavitia.model.QuavitiaQueryService");
        // A new process would start on an event bus without the subscribers earlier tests left;
        // this one gets a fresh bus with what the app's start registers: the application itself
        // and the region table's sync (run again, the stand-in server being up now).
        freshEventBus();
        // the cashier's static resume check would carry over from an earlier test's screen
        com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity.pendingOrderCheck = false;
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            de.greenrobot.event.EventBus.getDefault().register(app);
        } catch (RuntimeException e) {
            // an application without event handlers (tests that don't start the app's own)
        }
        new com.quavitia.plane2.module.PlaneDataSyncModule().init(app);
    }

    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /**
     * Closes the screens the test opened, newest first, as leaving the app would: they let go of
     * the event bus and the shared price checkers, so the next test starts clean.
     */
    /**
     * Robolectric keeps the app's static state from test to test, the process would not: the
     * event bus is dropped, so a test starts on one without the subscribers and sticky events of
     * the earlier ones.
     */
    static void freshEventBus() {
        try {
            java.lang.reflect.Field f = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void stopServers() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                ActivityController<?> c = opened.get(i);
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // a screen that fails to close is the next test's concern no more
            }
        }
        opened.clear();
        idle();
        freshEventBus();
        if (savedZone != null) {
            TimeZone.setDefault(savedZone);
        }
    }

    /** A plain activity standing for the screen that calls the one under test. */
    static Activity host() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        opened.add(c);
        return c.get();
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
        ActivityController<T> c = Robolectric.buildActivity(expected, intent);
        opened.add(c);
        T activity = c.setup().windowFocusChanged(true).get();
        idle();
        return activity;
    }

    /**
     * The intent as the started screen gets it on a device: the system hands it over marshalled,
     * so its extras are copies of the caller's objects.
     */
    public static Intent delivered(Intent sent) {
        android.os.Parcel p = android.os.Parcel.obtain();
        try {
            sent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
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

    static <T> T await(Callable<T> condition) throws Exception {
        return TestHost.await(condition);
    }

    static PlaneCity2 city(String code, String name) {
        PlaneCity2 city = new PlaneCity2();
        city.setCode(code);
        city.setName(name);
        return city;
    }

    private static int nextTravelDay = 20;

    /**
     * A day for a booking no other booking of this run used: the stand-in sells the few seats of
     * a flight to every test of the run, so each booking takes a day of its own (20 to 170 days
     * ahead).
     */
    static int freshTravelDay() {
        int day = nextTravelDay;
        nextTravelDay = nextTravelDay >= 170 ? 20 : nextTravelDay + 1;
        return day;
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
    /**
     * On the address page: picks 北京市 朝阳区 in the region picker it opens, types the street
     * last (the field has the focus, as a user's would) and saves; waits for the page to close.
     */
    static void typeStreetAndSave(Activity page) throws Exception {
        click(root(page), "城市");
        Intent regions = sentBy(page);
        assertEquals(com.quavitia.plane.PlaneSelectSSQActivity.class.getName(), regions.getComponent().getClassName());
        answer(page, regions, Activity.RESULT_OK, new Intent().putExtra("params_sheng", "北京市")
                .putExtra("params_shi", "北京市").putExtra("params_xian", "朝阳区"));
        android.widget.EditText street = field(root(page), "不需要填写省/市/区");
        street.requestFocus();
        shadowOf(page).setCurrentFocus(street);
        street.setText("建国路1号");
        page.findViewById(com.quavitia.dalritec.plane.R.id.mSubmitBtn).performClick();
        await(() -> page.isFinishing());
    }

    static void returnResult(Activity caller, Intent request, Activity finished) {
        org.junit.Assert.assertTrue(finished.isFinishing());
        answer(caller, request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** A finger down and up on the view, for views that act on the touch rather than the click. */
    static void tap(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /**
     * Taps the given day in the given month block (0 = the first month shown) of a date picker,
     * as a finger would on its calendar.
     */
    static com.quavitia.plane.PlaneSelectDateActivity.DayItem tapDay(com.quavitia.plane.PlaneSelectDateActivity picker,
            int block, int dayOfMonth) throws ReflectiveOperationException {
        java.lang.reflect.Field blocks = com.quavitia.plane.PlaneSelectDateActivity.class.getDeclaredField("monthBlocks");
        blocks.setAccessible(true);
        Object monthBlock = ((Object[]) blocks.get(picker))[block];
        java.lang.reflect.Field viewField = monthBlock.getClass().getDeclaredField("monthView");
        viewField.setAccessible(true);
        View view = (View) viewField.get(monthBlock);
        java.lang.reflect.Field items = com.quavitia.plane.PlaneSelectDateActivity.MonthView.class.getDeclaredField("dayItems");
        items.setAccessible(true);
        for (Object o : (List<?>) items.get(view)) {
            com.quavitia.plane.PlaneSelectDateActivity.DayItem d = (com.quavitia.plane.PlaneSelectDateActivity.DayItem) o;
            if (d.day == dayOfMonth) {
                float x = d.cellRect.exactCenterX(), y = d.cellRect.exactCenterY();
                long t = android.os.SystemClock.uptimeMillis();
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return d;
            }
        }
        throw new AssertionError("no day " + dayOfMonth);
    }

    private static ActivityController<?> controllerOf(Activity a) {
        for (ActivityController<?> c : opened) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new AssertionError("not opened here: " + a);
    }

    /** Another screen covers this one: it is paused and stopped, as the system does. */
    static void away(Activity a) {
        controllerOf(a).pause().stop();
        idle();
    }

    /** A finished screen is gone: paused, stopped and destroyed, as the system does. */
    static void gone(Activity a) {
        controllerOf(a).pause().stop().destroy();
        idle();
    }

    /** The screen in front finished: this one comes back (restart, start, resume). */
    static void back(Activity a) {
        controllerOf(a).restart().start().resume().windowFocusChanged(true);
        idle();
    }

    /** Registers a new phone number on the login page the intent opens; returns the number. */
    static String registerOnLoginPage(Intent loginIntent) throws Exception {
        final com.quavitia.plane.PlaneLoginActivity login = start(com.quavitia.plane.PlaneLoginActivity.class, loginIntent);
        long t = android.os.SystemClock.uptimeMillis();
        login.findViewById(com.quavitia.dalritec.plane.R.id.header_register).dispatchTouchEvent(
                android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        ((android.widget.EditText) login.findViewById(com.quavitia.dalritec.plane.R.id.uname)).setText(phone);
        ((android.widget.EditText) login.findViewById(com.quavitia.dalritec.plane.R.id.password)).setText("abc123");
        ((android.widget.CheckBox) login.findViewById(com.quavitia.dalritec.plane.R.id.agreement_checkbox)).setChecked(true);
        login.findViewById(com.quavitia.dalritec.plane.R.id.login).performClick();
        await(() -> login.isFinishing());
        return phone;
    }

    /** A see-through screen (a pay dialog) comes over this one and goes: pause, then resume. */
    static void coveredAndUncovered(Activity a) {
        controllerOf(a).pause();
        idle();
        controllerOf(a).resume();
        idle();
    }
}
