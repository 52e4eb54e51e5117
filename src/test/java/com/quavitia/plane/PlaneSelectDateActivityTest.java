package com.quavitia.plane;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quavitia.dalritec.plane.R;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.plane.view.PlaneTabBarView;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PlaneSelectDateActivityTest {

    @Before
    public void setUp() {
        PlaneScreens.connect();
    }

    /** Taps the 15th of the second month shown and returns that day. */
    private static PlaneSelectDateActivity.DayItem tapFifteenth(PlaneSelectDateActivity activity) {
        PlaneSelectDateActivity.MonthView view = activity.monthBlocks[1].monthView;
        PlaneSelectDateActivity.DayItem day = null;
        for (PlaneSelectDateActivity.DayItem d : view.dayItems) {
            if (d.day == 15) {
                day = d;
            }
        }
        float x = day.cellRect.exactCenterX();
        float y = day.cellRect.exactCenterY();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        PlaneScreens.idle();
        return day;
    }

    /** The day the picker shows selected, as "y-M-d" with a one-based month. */
    private static String selectedDay(PlaneSelectDateActivity activity) {
        for (PlaneSelectDateActivity.MonthBlock block : activity.monthBlocks) {
            for (PlaneSelectDateActivity.DayItem d : block.monthView.dayItems) {
                if (d.selected) {
                    return d.year + "-" + (d.month + 1) + "-" + d.day;
                }
            }
        }
        return null;
    }

    private static String tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
    }

    private PlaneMainActivity2 home;

    /** The old home tab's date field (the status tab's is the second row of its route input). */
    private View dateField(int tab) {
        View field = home.findViewById(tab == 0 ? R.id.input_date : R.id.search_input);
        return tab == 0 ? field : ((ViewGroup) field).getChildAt(1);
    }

    /** Clicks the date field on the old home's tab and opens the picker it starts. */
    private PlaneSelectDateActivity openFromHome(int tab) {
        home = PlaneScreens.start(PlaneMainActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneMainActivity2.class));
        ((PlaneTabBarView) home.findViewById(R.id.tabbar)).selectTab(tab);
        PlaneScreens.idle();
        dateField(tab).performClick();
        Intent sent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(PlaneSelectDateActivity.class.getName(), sent.getComponent().getClassName());
        return PlaneScreens.start(PlaneSelectDateActivity.class, sent);
    }

    /** The old home's search date: the picker shows the field's date; the tapped day comes back to the field. */
    @Test
    public void oneWayDateIsReturned() {
        PlaneSelectDateActivity activity = openFromHome(0);
        assertEquals(tomorrow(), selectedDay(activity));

        PlaneSelectDateActivity.DayItem day = tapFifteenth(activity);

        assertEquals(1, Shadows.shadowOf(activity).getResultCode());
        assertEquals((day.month + 1) + "月15日", PlaneScreens.text(dateField(0), R.id.mDateLabel));
    }

    /** The old home's flight status date: the picker shows the field's date; the tapped day comes back to the field and the status search by route takes it. */
    @Test
    public void statusDateIsReturned() {
        PlaneSelectDateActivity activity = openFromHome(1);
        assertEquals(tomorrow(), selectedDay(activity));

        PlaneSelectDateActivity.DayItem day = tapFifteenth(activity);

        assertEquals(2, Shadows.shadowOf(activity).getResultCode());
        assertEquals((day.month + 1) + "月15日", PlaneScreens.text(dateField(1), R.id.mDateLabel));
        // the status search by route asks for that day
        home.findViewById(R.id.search).performClick();
        PlaneScreens.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent list = Shadows.shadowOf(home).getNextStartedActivity();
        ArrayList<FlightStatus> found = list.getParcelableArrayListExtra("status_list");
        assertEquals(String.format("%d-%02d-15", day.year, day.month + 1), found.get(0).date);
    }

    /** Flight list 2's return button: the picker shows the list's date; the tapped day opens the way back. */
    @Test
    public void returnDateOpensReturnFlights() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneFlightListActivity2.class);
        intent.putExtra("depart", "北京");
        intent.putExtra("arrive", "上海");
        intent.putExtra("date", tomorrow());
        PlaneFlightListActivity2 list = PlaneScreens.start(PlaneFlightListActivity2.class, intent);
        PlaneScreens.clickText(list, "返程机票");
        Intent sent = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PlaneBackSelectDateActivity.class.getName(), sent.getComponent().getClassName());
        PlaneBackSelectDateActivity activity = PlaneScreens.start(PlaneBackSelectDateActivity.class, sent);
        assertEquals(tomorrow(), selectedDay(activity));

        PlaneSelectDateActivity.DayItem day = tapFifteenth(activity);

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaneFlightListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(day.year + "-" + (day.month + 1) + "-15", next.getStringExtra("date"));
        PlaneCity2 depart = (PlaneCity2) next.getSerializableExtra("depart");
        PlaneCity2 arrive = (PlaneCity2) next.getSerializableExtra("arrive");
        assertEquals("上海SHA", depart.getName() + depart.getCode());
        assertEquals("北京BJS", arrive.getName() + arrive.getCode());
    }
}
