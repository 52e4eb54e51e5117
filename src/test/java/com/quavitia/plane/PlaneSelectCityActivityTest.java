/*
 * Drives the city picker: one test taps a city and checks what is handed back, the other checks
 * that a tapped city survives as a recent entry after the home screen syncs the city table from
 * the backend. The picker is set up by the title, result_tag and optional select_city extras. The
 * tapped row is found by scanning the adapter for a CityIndex that is not hot and whose transfer
 * value is the wanted city, then clicked through PlaneScreens.clickRow.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.quavitia.core.KxApplication;
import com.quavitia.dalritec.plane.R;
import com.quavitia.model.plane.CityDatabase2;
import com.quavitia.model.plane.bean.CityIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlaneSelectCityActivityTest {

    /** The search form's departure picker lists the bundled cities and hands the tapped one back. */
    @Test
    public void pickedDepartCityIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneSelectCityActivity.class);
        intent.putExtra("title", "选择出发城市");
        // With result_tag 1 the picker answers with code 1002, as asserted below.
        intent.putExtra("result_tag", 1);
        intent.putExtra("select_city", "北京");
        PlaneSelectCityActivity activity = PlaneScreens.start(PlaneSelectCityActivity.class, intent);

        ListView list = (ListView) activity.findViewById(R.id.mResultList);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CityIndex city = (CityIndex) list.getAdapter().getItem(i);
            // Rows with isHot true are skipped, so the chosen row is a non-hot one; getTransfer
            // carries the city name that is handed back.
            if (!city.isHot() && "上海".equals(city.getTransfer())) {
                row = i;
                break;
            }
        }
        assertTrue("上海 is listed", row >= 0);
        PlaneScreens.clickRow(list, row);

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(1002, shadow.getResultCode());
        assertEquals("上海", shadow.getResultIntent().getStringExtra("city"));
        // isFinishing being true shows the picker closes itself once it has handed the city back.
        assertTrue(activity.isFinishing());
    }

    /** A picked city stays among the recent queries after the home screen syncs the city table. */
    @Test
    public void pickedCityStaysRecentAfterCitySync() {
        // This test needs the backend, since the home screen started below syncs the city table
        // from it.
        PlaneScreens.connect();
        KxApplication app = (KxApplication) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PlaneSelectCityActivity.class);
        intent.putExtra("title", "选择出发城市");
        intent.putExtra("result_tag", 1);
        ListView list = (ListView) PlaneScreens.start(PlaneSelectCityActivity.class, intent)
                .findViewById(R.id.mResultList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CityIndex city = (CityIndex) list.getAdapter().getItem(i);
            if (!city.isHot() && "上海".equals(city.getTransfer())) {
                PlaneScreens.clickRow(list, i);
                break;
            }
        }
        // The pick is recorded asynchronously, so the test runs the looper until the database
        // lists more than one recent city.
        PlaneScreens.waitFor(() -> new CityDatabase2(app).getRecentCities().size() > 1);

        // The home screen syncs the city table from the backend. The stand-in marks no city as a
        // travel city, so the bundled travel cities are gone once the sync has landed.
        PlaneScreens.start(PlaneMainActivity2.class, new Intent(app, PlaneMainActivity2.class));
        // Reading the recent cities before this wait ends could pass on the unsynced table, so an
        // empty travel-city list is taken as the sign the sync has finished.
        PlaneScreens.waitFor(() -> new CityDatabase2(app).getTravelCities().isEmpty());

        // The picker is reopened with the same intent, which carries no select_city, so it reads
        // the synced table.
        list = (ListView) PlaneScreens.start(PlaneSelectCityActivity.class, intent).findViewById(R.id.mResultList);
        // The recent pick is expected at row 1 of the reopened list.
        CityIndex recent = (CityIndex) list.getAdapter().getItem(1);
        assertFalse(recent.isHot());
        assertEquals("上海", recent.getTransfer());
    }
}
