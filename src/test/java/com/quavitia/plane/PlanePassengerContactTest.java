/*
 * Tests the passenger and contact forms reached from a freshly started user info screen under
 * Robolectric. Each add flow taps the add button, resolves the started activity from the intent's
 * class name, fills the form, confirms, and reads the result intent. The test then waits for the
 * info list to show the new entry. The address tests also work the form's address rows directly,
 * and drive the address picker through the app's shared contacts.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.model.plane.bean.CheckedRecord;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.plane2.app.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PlanePassengerContactTest {

    /**
     * A new info screen is started before each test. The header tab that is touched decides
     * whether the add button opens the passenger form or the contact form.
     */
    private PlaneInfosActivity infos;

    @Before
    public void setUp() {
        PlaneScreens.connect();
        infos = PlaneScreens.start(PlaneInfosActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlaneInfosActivity.class));
    }

    /** A valid 18-digit ID number born in the 1980s, a different one each call. */
    private static String idNumber() {
        // The body is 17 digits: a fixed prefix, 198 plus a random digit for the year, a month
        // from 01 to 12, and a day from 01 to 28, which is valid in every month. A random 3-digit
        // part completes it. Each digit is multiplied by its weight from w, and sum % 11 picks the
        // final character. For example, a remainder of 2 gives 'X'.
        Random r = new Random();
        String body = String.format("110101198%d%02d%02d%03d", r.nextInt(10), 1 + r.nextInt(12), 1 + r.nextInt(28), r.nextInt(1000));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /**
     * The class is resolved from the component name in the started intent, so the caller casts the
     * result to the form it expects.
     */
    private Activity openAdd() {
        infos.findViewById(R.id.add).performClick();
        Intent next = Shadows.shadowOf(infos).getNextStartedActivity();
        return PlaneScreens.start((Class<Activity>) classOf(next), next);
    }

    /**
     * A missing class is turned into an AssertionError, so the test fails instead of the helper
     * having to declare an exception.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private int rows() {
        return ((ListView) infos.findViewById(R.id.mResultList)).getAdapter().getCount();
    }

    /** A new passenger saved from the user center's form is handed back and then listed. */
    @Test
    public void passengerAddedAndListed() {
        // With no header touched, the add button is expected to open the passenger form.
        PlaneEditPassengerActivity edit = (PlaneEditPassengerActivity) openAdd();
        ((EditText) edit.findViewById(R.id.passenger_name)).setText("张三");
        String card = idNumber();
        ((EditText) edit.findViewById(R.id.passenger_card_number)).setText(card);
        // The button is found by its exact text, including the surrounding spaces.
        PlaneScreens.clickText(edit, "  确认  ");
        PlaneScreens.waitFor(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        // The saved passenger is returned under the extra "P" and must match the typed name and
        // card number.
        PlanePassenger saved = Shadows.shadowOf(edit).getResultIntent().getParcelableExtra("P");
        assertEquals("张三", saved.getPassengerName());
        assertEquals(card, saved.getCardNo());
        // The info list updates asynchronously, so the test polls until some row is a passenger
        // with the new card number.
        PlaneScreens.waitFor(() -> {
            ListView list = (ListView) infos.findViewById(R.id.mResultList);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof PlanePassenger && card.equals(((PlanePassenger) row).getCardNo())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A new contact with its mailing address is saved and handed back. */
    @Test
    public void contactAddedWithAddress() {
        long t = SystemClock.uptimeMillis();
        // A touch-down event on the contacts header switches the screen, so the add button opens
        // the contact form.
        infos.findViewById(R.id.header_contacts).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        PlaneEditContactsActivity edit = (PlaneEditContactsActivity) openAdd();
        ((EditText) edit.findViewById(R.id.receiver_name)).setText("李四");
        ((EditText) edit.findViewById(R.id.receiver_number)).setText("13800138000");
        ((EditText) edit.findViewById(R.id.address_other)).setText("中关村大街1号");
        PlaneScreens.clickText(edit, "  确认  ");
        PlaneScreens.waitFor(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        // The saved contact is returned under the extra "C". Its first address has a county and a
        // postcode even though only the street line was typed.
        Contact saved = Shadows.shadowOf(edit).getResultIntent().getParcelableExtra("C");
        assertEquals("李四", saved.getName());
        Contact.Address address = saved.getFirstAddress();
        assertEquals("海淀区", address.getCounty());
        assertEquals("100080", address.getPostcode());
        PlaneScreens.waitFor(() -> rows() > 0);
    }

    /** Deleting the first of two typed addresses keeps the second one as typed. */
    @Test
    public void firstAddressDeletedSecondKept() {
        long t = SystemClock.uptimeMillis();
        infos.findViewById(R.id.header_contacts).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        PlaneEditContactsActivity edit = (PlaneEditContactsActivity) openAdd();
        // Holds one child per address row on the form. The form starts with one row, and ButtonAdd
        // appends another.
        ViewGroup rows = (ViewGroup) edit.findViewById(R.id.LinearlayoutAddress);
        ((EditText) rows.getChildAt(0).findViewById(R.id.address_other)).setText("中关村大街1号");
        edit.findViewById(R.id.ButtonAdd).performClick();
        assertEquals(2, rows.getChildCount());
        ((EditText) rows.getChildAt(1).findViewById(R.id.address_other)).setText("学院路2号");

        // The first row's cancel control removes that row. The remaining row then sits at index 0
        // and must keep the text typed into it.
        rows.getChildAt(0).findViewById(R.id.cancel_layout).performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals("学院路2号", PlaneScreens.text(rows.getChildAt(0), R.id.address_other));
    }

    /** A mailing address ticked in the picker stays ticked when the contacts arrive again, and confirm hands it back. */
    @Test
    public void tickedAddressKeptWhenContactsReload() {
        // Runs the contact test first, so at least one contact with an address exists for the
        // picker.
        contactAddedWithAddress();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PlaneSelectAddressActivity pick = PlaneScreens.start(PlaneSelectAddressActivity.class,
                new Intent(app, PlaneSelectAddressActivity.class));
        final ListView list = (ListView) pick.findViewById(R.id.mResultList);
        // The picker fills its list asynchronously, so the test polls until the first item is a
        // CheckedRecord.
        PlaneScreens.waitFor(() -> list.getAdapter().getItem(0) instanceof CheckedRecord);
        CheckedRecord ticked = (CheckedRecord) list.getAdapter().getItem(0);
        // getView builds a new row view for item 0 that is not attached to the list. Its select
        // control is clicked to tick that record.
        list.getAdapter().getView(0, null, list).findViewById(R.id.select).performClick();

        // the contacts query answers again, as when the order form or the user center reloads them
        app.setContacts(app.getContacts(), true);
        // The contacts are handed to the app again, and idle lets the picker process them before
        // confirming.
        PlaneScreens.idle();
        PlaneScreens.clickText(pick, "  确认  ");

        // The chosen contact is returned under the extra "C".
        Contact chosen = Shadows.shadowOf(pick).getResultIntent().getParcelableExtra("C");
        assertEquals(ticked.getName(), chosen.getName());
        // The contact's selected address must equal the full address of the ticked record, so the
        // tick survived the reload.
        assertEquals(ticked.getAddress(), chosen.getSelectedAddress().getFullAddress());
    }
}
