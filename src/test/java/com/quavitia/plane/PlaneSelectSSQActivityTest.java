/*
 * Walks the province, city and county lists of the region picker in turn and checks it returns the
 * three picked names with RESULT_OK. The picker is started with a current region in the
 * params_sheng, params_shi and params_xian extras, and the result carries the picked names under
 * the same three keys.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlaneSelectSSQActivityTest {

    /**
     * pick scans the adapter for an item equal to name, so the items must be the names as strings;
     * it taps the first match through clickRow and fails the test if none is listed.
     */
    private static void pick(Activity a, int listId, String name) {
        ListView list = (ListView) a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                PlaneScreens.clickRow(list, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The address form's region row walks province, city and county and returns all three. */
    @Test
    public void provinceCityCountyReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneSelectSSQActivity.class);
        intent.putExtra("params_sheng", "北京市");
        intent.putExtra("params_shi", "北京市");
        intent.putExtra("params_xian", "海淀区");
        PlaneSelectSSQActivity ssq = PlaneScreens.start(PlaneSelectSSQActivity.class, intent);

        // The taps run in this order, since the city and county lists are read only after the row
        // above them is tapped; the county tap is the last before the result is checked.
        pick(ssq, R.id.ListViewShengList, "广东省");
        pick(ssq, R.id.ListViewShiList, "深圳市");
        pick(ssq, R.id.ListViewXianList, "南山区");

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(ssq).getResultCode());
        Intent data = Shadows.shadowOf(ssq).getResultIntent();
        assertEquals("广东省", data.getStringExtra("params_sheng"));
        assertEquals("深圳市", data.getStringExtra("params_shi"));
        assertEquals("南山区", data.getStringExtra("params_xian"));
    }
}
