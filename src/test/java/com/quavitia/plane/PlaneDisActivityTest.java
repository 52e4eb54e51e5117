/*
 * Runs the discount fare screen under Robolectric against the connected backend and waits until
 * its list adapter holds more than one row. It checks the fields of every row, taps the price sort
 * button, and checks the order of the same adapter captured before the tap. It then taps the first
 * row and reads the intent the screen would start, matching its cities and date against that row.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.model.plane.bean.FlightSegment;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlaneDisActivityTest {

    /** Cheap fares from Beijing to anywhere are listed, sort by price, and a row opens that route's flight list. */
    @Test
    public void cheapFaresSortAndOpenFlightList() {
        PlaneScreens.connect();
        PlaneDisActivity dis = PlaneScreens.start(PlaneDisActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneDisActivity.class));
        final ListView list = (ListView) dis.findViewById(R.id.ListViewResultList);
        // More than one row is required, so the sort check below compares at least one pair.
        PlaneScreens.waitFor(() -> list.getAdapter().getCount() > 1);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            FlightSegment s = (FlightSegment) rows.getItem(i);
            assertEquals("北京", s.getCarrier());
            // Each row must have a discount value of at most 60. For example, 60 passes and 61
            // fails.
            assertTrue(s.getDiscount() <= 60);
        }

        dis.findViewById(R.id.mSortPriceBtn).performClick();
        PlaneScreens.idle();
        // Starting at 1 compares each row with the one before it, so prices must be
        // non-decreasing. Equal neighbours pass.
        for (int i = 1; i < rows.getCount(); i++) {
            assertTrue(((FlightSegment) rows.getItem(i - 1)).getPrice() <= ((FlightSegment) rows.getItem(i)).getPrice());
        }

        // The row is read before the tap so the intent's extras can be checked against the row
        // that was opened.
        FlightSegment first = (FlightSegment) rows.getItem(0);
        PlaneScreens.clickRow(list, 0);
        Intent next = Shadows.shadowOf(dis).getNextStartedActivity();
        assertEquals(PlaneFlightListActivity.class.getName(), next.getComponent().getClassName());
        PlaneCity2 depart = (PlaneCity2) next.getSerializableExtra("depart");
        PlaneCity2 arrive = (PlaneCity2) next.getSerializableExtra("arrive");
        assertEquals("BJS", depart.getCode());
        // The arrival city's name must equal the row's getCabin value. Its code must be exactly
        // three characters.
        assertEquals(first.getCabin(), arrive.getName());
        assertTrue(arrive.getCode().length() == 3);
        assertEquals(first.getDate(), next.getStringExtra("date"));
    }
}
