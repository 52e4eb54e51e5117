package com.quavitia.dalritec.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.quavitia.dalritec.plane.view.TabBarView;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The help tab: an airport picked → its help fetched → its phones and buses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpTabTest {

    @BeforeClass
    public static void server() {
        BackendServer.ensureStarted();
    }

    @Before
    public void services() {
        Services.start();
    }

    @Test
    public void aPickedAirportsHelpListsItsPhonesAndBuses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // selectItem must report true, meaning the tab was switched.
        assertTrue(((TabBarView) main.findViewById(R.id.tab_bar_view)).selectItem(3));
        final Button airport = (Button) main.findViewById(R.id.airport);
        final AlertDialog[] dialog = new AlertDialog[1];
        // One-element arrays let the lambda pass its dialog and index to the code after the wait,
        // since lambdas capture only effectively final locals.
        final int[] pek = {-1};
        // The airports come with the code tables the home screen fetches at start.
        Wait.until(() -> {
            // Each try opens a fresh dialog from the button and takes it as the latest one shown.
            airport.performClick();
            dialog[0] = (AlertDialog) ShadowDialog.getLatestDialog();
            CharSequence[] items = shadowOf(dialog[0]).getItems();
            for (int i = 0; items != null && i < items.length; i++) {
                // If several items match, the last index wins.
                if (items[i].toString().contains("首都")) {
                    pek[0] = i;
                }
            }
            if (pek[0] < 0) {
                // A dialog that lacks the airport is dismissed before the next try opens another.
                dialog[0].dismiss();
            }
            return pek[0] >= 0;
        });
        shadowOf(dialog[0]).clickOnItem(pek[0]);
        assertTrue(airport.getText().toString().contains("首都"));
        // The label turning visible is the sign that the picked airport's help answer has arrived.
        Wait.until(() -> main.findViewById(R.id.hotline_label).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.phone).performClick();
        Intent phones = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpPhoneListActivity.class.getName(), phones.getComponent().getClassName());
        // The phone screen gets the airport's code as an extra, taken from the picked airport.
        assertEquals("PEK", phones.getStringExtra("airport_code"));
        HelpPhoneListActivity phoneList = Robolectric.buildActivity(HelpPhoneListActivity.class, phones).setup().get();
        // A non-empty adapter shows that the phones came through.
        assertTrue(((ListView) phoneList.findViewById(R.id.phone_list)).getAdapter().getCount() > 0);

        main.findViewById(R.id.bus).performClick();
        Intent buses = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpBusListActivity.class.getName(), buses.getComponent().getClassName());
        // Nothing is asserted: the bus screen passes if its setup does not throw.
        Robolectric.buildActivity(HelpBusListActivity.class, buses).setup();
    }
}
