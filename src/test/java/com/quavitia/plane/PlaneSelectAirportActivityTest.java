/*
 * Opens the airport picker with a current airport passed as a Serializable select_airport extra,
 * finds the row coded PVG among the listed entries, taps it and checks the result the picker sets.
 * That result is code 1000, with the tapped airport, code and city intact, returned as a
 * Serializable data extra.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.plane2.bean.PlaneAirport2Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlaneSelectAirportActivityTest {

    /** The airport-info page's picker lists the bundled airports and returns the tapped one. */
    @Test
    public void pickedAirportIsReturned() {
        PlaneAirport2 current = new PlaneAirport2();
        current.setCode("PEK");
        current.setName("首都机场");
        current.setCity("北京");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneSelectAirportActivity.class);
        intent.putExtra("select_airport", current);
        PlaneSelectAirportActivity activity = PlaneScreens.start(PlaneSelectAirportActivity.class, intent);

        ListView list = (ListView) activity.findViewById(R.id.mResultList);
        // row stays -1 if no matching airport is listed, which the assertion below reports with
        // its message.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PlaneAirport2Select a = (PlaneAirport2Select) list.getAdapter().getItem(i);
            // Rows where isTitle is true are skipped, so only the first non-title row coded PVG is
            // chosen.
            if (!a.isTitle() && "PVG".equals(a.getCode())) {
                row = i;
                break;
            }
        }
        assertTrue("浦东机场 is listed", row >= 0);
        // clickRow builds the row's view and fires performItemClick, then drains the looper so the
        // result is set before it is read.
        PlaneScreens.clickRow(list, row);

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The picker answers with result code 1000, not RESULT_OK.
        assertEquals(1000, shadow.getResultCode());
        PlaneAirport2 picked = (PlaneAirport2) shadow.getResultIntent().getSerializableExtra("data");
        assertEquals("PVG", picked.getCode());
        assertEquals("上海", picked.getCity());
    }
}
