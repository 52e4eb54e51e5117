package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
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
        intent.putExtra("result_tag", 1);
        intent.putExtra("select_city", "北京");
        PlaneSelectCityActivity activity = PlaneScreens.start(PlaneSelectCityActivity.class, intent);

        ListView list = (ListView) activity.findViewById(R.id.mResultList);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CityIndex city = (CityIndex) list.getAdapter().getItem(i);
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
        assertTrue(activity.isFinishing());
    }
}
