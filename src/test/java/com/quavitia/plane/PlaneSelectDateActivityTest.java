package com.quavitia.plane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlaneSelectDateActivityTest {

    private static PlaneCity2 city(String name, String code) {
        PlaneCity2 c = new PlaneCity2();
        c.setName(name);
        c.setCode(code);
        return c;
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

    /** The search form's one-way date: the tapped day comes back under the form's flag. */
    @Test
    public void oneWayDateIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneSelectDateActivity.class);
        intent.putExtra("PlaneSelectDateActivity.SelectedFlag", 1);
        intent.putExtra("PlaneSelectDateActivity.SelectedDate", "2030-01-02");
        intent.putExtra("PlaneSelectDateActivity.SelectedArrive", city("上海", "SHA"));
        intent.putExtra("PlaneSelectDateActivity.SelectedDepart", city("北京", "BJS"));
        PlaneScreens.connect();
        PlaneSelectDateActivity activity = PlaneScreens.start(PlaneSelectDateActivity.class, intent);

        PlaneSelectDateActivity.DayItem day = tapFifteenth(activity);

        assertEquals(1, Shadows.shadowOf(activity).getResultCode());
        assertArrayEquals(new int[] {day.year, day.month + 1, 15},
                Shadows.shadowOf(activity).getResultIntent().getIntArrayExtra("date"));
    }

    /** The flight list's return date opens the list of the way back for the tapped day. */
    @Test
    public void returnDateOpensReturnFlights() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneBackSelectDateActivity.class);
        intent.putExtra("PlaneSelectDateActivity.SelectedFlag", 3);
        intent.putExtra("PlaneSelectDateActivity.SelectedDepart", city("北京", "BJS"));
        intent.putExtra("PlaneSelectDateActivity.SelectedArrive", city("上海", "SHA"));
        intent.putExtra("PlaneSelectDateActivity.SelectedDate", "2030-01-02");
        PlaneScreens.connect();
        PlaneBackSelectDateActivity activity = PlaneScreens.start(PlaneBackSelectDateActivity.class, intent);

        PlaneSelectDateActivity.DayItem day = tapFifteenth(activity);

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaneFlightListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(day.year + "-" + (day.month + 1) + "-15", next.getStringExtra("date"));
        assertEquals("上海", ((PlaneCity2) next.getSerializableExtra("depart")).getName());
        assertEquals("北京", ((PlaneCity2) next.getSerializableExtra("arrive")).getName());
    }
}
