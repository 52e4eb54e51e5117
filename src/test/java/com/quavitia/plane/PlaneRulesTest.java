/*
 * Checks, under Robolectric, four rules the plane screens depend on: the ID number check and the
 * passenger form's refusal of a short number, the identity and parcel round trip of a flight
 * status, reading an airport extra in either its Parcelable or Serializable form, and the
 * two-press price sort on the cheap fares list. The two tests that drive screens first call
 * PlaneScreens.connect to reach the local backend through the app's query service. They then start
 * each activity with PlaneScreens.start, which drains the main looper so layout and posted work
 * are done before any assertion.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.model.IdCardValidator;
import com.quavitia.model.plane.bean.Airport;
import com.quavitia.model.plane.bean.FlightSegment;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.plane2.bean.PlaneAirport2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the plane screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaneRulesTest {

    /** An ID number is 18 digits (the last may be X); the passenger form refuses a shorter one. */
    @Test
    public void idNumberHasEighteenCharacters() {
        // connect must run before PlaneScreens.start so the started form finds the backend and
        // query service bound and the default time zone set.
        PlaneScreens.connect();
        String good = PlaneBookingChainTest.idNumber();
        // bad is good cut to 17 characters, the length the form must refuse.
        String bad = good.substring(0, 17);
        IdCardValidator validator = new IdCardValidator();
        assertTrue(validator.isValid(good));
        // An X in the 18th place, in place of good's last character, is still accepted.
        assertTrue(validator.isValid(good.substring(0, 17) + "X"));
        assertFalse(validator.isValid(bad));
        // Still 18 characters long, but a letter other than X in the 17th place is refused, so the
        // check is on the characters and not on length alone.
        assertFalse(validator.isValid(good.substring(0, 16) + "A1"));

        // The form is started with no extras, so its fields hold only what is typed below.
        PlaneEditPassengerActivity edit = PlaneScreens.start(PlaneEditPassengerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneEditPassengerActivity.class));
        ((EditText) edit.findViewById(R.id.passenger_name)).setText("李四");
        ((EditText) edit.findViewById(R.id.passenger_card_number)).setText(bad);
        // The label is matched with its surrounding spaces, since findText compares the whole text
        // exactly.
        PlaneScreens.clickText(edit, "  确认  ");
        // The refusal shows as an alert dialog; its message is read through the Robolectric shadow
        // of the latest one.
        assertEquals("请填写正确的18位身份证号码",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The form stays open after the refusal, so the short number was not accepted.
        assertFalse(edit.isFinishing());
    }

    /** A flight status keeps its fields through a parcel, and is the same status by its sid alone. */
    @Test
    public void flightStatusSameBySid() throws Exception {
        // The JSON key fn fills flightNo, as the assertion on back.flightNo shows, and messages
        // holds one entry.
        FlightStatus s = new FlightStatus(new JSONObject("{\"sid\":\"CA1501_20240503\",\"fn\":\"CA1501\",\"depart\":\"北京\","
                + "\"arrive\":\"上海\",\"status\":\"计划\",\"followed\":true,\"messages\":[{\"content\":\"已起飞\",\"date\":\"2024-05-03\",\"time\":\"08:10\"}]}"));
        Parcel p = Parcel.obtain();
        s.writeToParcel(p, 0);
        // The position must go back to zero before reading, or createFromParcel would start past
        // the written data.
        p.setDataPosition(0);
        FlightStatus back = FlightStatus.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals("CA1501", back.flightNo);
        assertEquals("北京", back.depart);
        assertTrue(back.followed);
        assertEquals(1, back.messages.size());
        assertEquals(s, back);

        // other shares only the sid with s and has a different fn, yet is equal to it, so equals
        // looks at sid alone.
        FlightStatus other = new FlightStatus(new JSONObject("{\"sid\":\"CA1501_20240503\",\"fn\":\"XX\"}"));
        assertEquals(s, other);
        // A sid differing only in its last character makes a different status.
        assertFalse(s.equals(new FlightStatus(new JSONObject("{\"sid\":\"CA1501_20240504\",\"fn\":\"CA1501\"}"))));
    }

    /** The old home's Parcelable airport and plane2's Serializable one are read alike by the airport screens. */
    @Test
    public void airportExtraReadInEitherForm() throws Exception {
        Airport old = new Airport();
        old.fromJson(new JSONObject("{\"airport_code\":\"PVG\",\"airport_name\":\"浦东机场\",\"airport_city\":\"上海\"}"));
        // airportExtra turns the Parcelable Airport extra into a PlaneAirport2, carrying code and
        // city across.
        PlaneAirport2 fromOld = Airport.airportExtra(new Intent().putExtra("airport", old), "airport");
        assertEquals("PVG", fromOld.getCode());
        assertEquals("上海", fromOld.getCity());

        PlaneAirport2 now = new PlaneAirport2();
        now.setCode("PEK");
        assertEquals("PEK", Airport.airportExtra(new Intent().putExtra("airport", now), "airport").getCode());
        // With no extra under the key it returns null rather than throwing.
        assertEquals(null, Airport.airportExtra(new Intent(), "airport"));
        // Airport.from builds, from a PlaneAirport2, an object with the same code.
        assertEquals("PEK", Airport.from(now).getCode());
    }

    /** The price button sorts cheap fares up, and pressed again, down. */
    @Test
    public void cheapFaresPriceSortFlips() {
        PlaneScreens.connect();
        // The rows arrive from the backend asynchronously, so the test waits for more than one
        // row; with one row the order check would prove nothing.
        PlaneDisActivity dis = PlaneScreens.start(PlaneDisActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaneDisActivity.class));
        final ListView list = (ListView) dis.findViewById(R.id.ListViewResultList);
        PlaneScreens.waitFor(() -> list.getAdapter().getCount() > 1);
        // rows is taken before the clicks and read after them, so the test relies on the sort
        // reordering this same adapter.
        ListAdapter rows = list.getAdapter();
        // The first press sorts cheap fares up and the second flips the order, so after two
        // presses prices must not rise down the list.
        dis.findViewById(R.id.mSortPriceBtn).performClick();
        dis.findViewById(R.id.mSortPriceBtn).performClick();
        // Drains the main looper so a re-sort posted by the clicks is applied before the rows are
        // read.
        PlaneScreens.idle();
        // Each neighbouring pair is checked: prices 900, 700, 700 pass, while 700, 900 would fail.
        for (int i = 1; i < rows.getCount(); i++) {
            assertTrue(((FlightSegment) rows.getItem(i - 1)).getPrice() >= ((FlightSegment) rows.getItem(i)).getPrice());
        }
    }
}
