/*
 * Drives the older booking flow through a chain of static helpers. listAndPickFlight opens the
 * flight list and taps an agency offer. detailAndBook continues from its intent to the order form.
 * fillAndSubmitOrder adds a passenger and a contact and submits. Each helper starts its screen
 * with PlaneScreens from the intent the previous screen queued and returns the next intent, so
 * callers can stop at any stage. Results from child screens are handed back with receiveResult,
 * because each screen is built on its own.
 */
package com.quavitia.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.core.imageloader.ImageUtils;
import com.quavitia.dalritec.plane.R;
import com.quavitia.model.QuavitiaDownloadService;
import com.quavitia.model.plane.PlaneFlightDetailModel;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.plane.view.PlaneCoFnView;
import com.quavitia.plane2.ui.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import backend.Store;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The older booking screens nothing starts, each run by the intent its predecessor sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaneBookingChainTest {

    @Before
    public void setUp() {
        PlaneScreens.connect();
    }

    /**
     * Formats today plus the given number of days without leading zeros (yyyy-M-d), so the ninth
     * day of the third month appears as -3-9.
     */
    private static String inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-M-d").format(c.getTime());
    }

    /** The old search form's route: flights are listed and a tapped one opens its detail. */
    static Intent listAndPickFlight() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneFlightListActivity2.class);
        intent.putExtra("depart", "北京");
        intent.putExtra("arrive", "上海");
        intent.putExtra("date", inDays(5));
        PlaneFlightListActivity2 list = PlaneScreens.start(PlaneFlightListActivity2.class, intent);
        ListView rows = (ListView) list.findViewById(R.id.ListViewResultList);
        // Waits for more than one entry in the adapter, whose count also includes the list's
        // header views.
        PlaneScreens.waitFor(() -> rows.getAdapter().getCount() > 1);

        // The price-by-date strip, once added, leaves the list its rows and the sort bar its place.
        ViewGroup strip = (ViewGroup) list.findViewById(R.id.price_date_root);
        // Waits until the strip has children and no layout is pending, so the measurements below
        // are final.
        PlaneScreens.waitFor(() -> strip.getChildCount() > 0 && !strip.isLayoutRequested());
        View sort = list.findViewById(R.id.mSortPriceBtn);
        Rect shown = new Rect();
        // The sort button must be fully shown: its visible rect must be as tall as the view
        // itself.
        assertTrue(sort.getGlobalVisibleRect(shown) && shown.height() == sort.getHeight());
        // The last child on screen must have a real height, which shows that rows past the headers
        // are drawn.
        assertTrue(rows.getChildCount() > rows.getHeaderViewsCount() && rows.getChildAt(rows.getChildCount() - 1).getHeight() > 0);

        // The rows' airline logos go to the app's download service (run here, as Robolectric runs
        // no started service), which saves them under files/image; the row shows its own.
        ListAdapter adapter = rows.getAdapter();
        // The adapter counts header views, so the first flight sits at index
        // getHeaderViewsCount().
        int first = rows.getHeaderViewsCount();
        final PlaneFlightInfo flight = (PlaneFlightInfo) adapter.getItem(first);
        // Makes StatFs on the files directory report 1000 blocks total, free and available,
        // instead of zero.
        ShadowStatFs.registerStats(list.getFilesDir(), 1000, 1000, 1000);
        QuavitiaDownloadService downloads = Robolectric.setupService(QuavitiaDownloadService.class);
        // Each start request queued on the application is passed to onStartCommand with start id
        // 1, until the queue is empty.
        for (Intent start; (start = Shadows.shadowOf(list.getApplication()).getNextStartedService()) != null; ) {
            downloads.onStartCommand(start, 0, 1);
        }
        ImageView logo = ((PlaneCoFnView) rows.getChildAt(first).findViewById(R.id.co)).getIcon();
        PlaneScreens.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        // The logo is saved under files/image, in a file named by the md5 of the flight's image
        // URL.
        assertTrue(new File(list.getFilesDir(), "image/" + ImageUtils.md5(flight.getImage())).isFile());

        // A long press shows the flight's agencies; tapping one opens the detail of that offer.
        adapter.getView(first, null, rows).findViewById(R.id.item).performLongClick();
        // The long press is answered asynchronously. Once the flight's visible flag is set, a
        // freshly built row view contains its agencies.
        PlaneScreens.waitFor(flight::isVisible);
        ViewGroup otas = (ViewGroup) adapter.getView(first, null, rows).findViewById(R.id.otas);
        ((ViewGroup) otas.getChildAt(0)).getChildAt(0).performClick();
        // The click starts the detail page through the looper, so the looper is run idle before
        // the intent is taken.
        PlaneScreens.idle();
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PlaneFlightDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The flight's agency prices load; booking opens the order form with flight and price. */
    static Intent detailAndBook() {
        Intent intent = listAndPickFlight();
        PlaneFlightDetailActivity detail = PlaneScreens.start(PlaneFlightDetailActivity.class, intent);
        final PlaneFlightDetailModel model = (PlaneFlightDetailModel) detail.getActModel();
        // The agency prices load into the model asynchronously; idle then lets the screen show
        // them before the booking bar is checked.
        PlaneScreens.waitFor(() -> model.getFlightDetail() != null);
        PlaneScreens.idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ok_root).getVisibility());
        detail.findViewById(R.id.ok).performClick();
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PlaneCommitOrderActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A valid 18-digit ID number born in the 1980s, a different one each call. */
    static String idNumber() {
        java.util.Random r = new java.util.Random();
        // Builds seventeen digits: a fixed six-digit area, a birth year from 1980 to 1989, a month
        // from 1 to 12, a day from 1 to 28 so that every date exists, and a three-digit sequence.
        String body = String.format("110101198%d%02d%02d%03d", r.nextInt(10), 1 + r.nextInt(12), 1 + r.nextInt(28), r.nextInt(1000));
        // Weights of the standard mod-11 check, one for each of the 17 body digits.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        // The remainder picks the check character: a remainder of 0 gives 1, 2 gives X, and 10
        // gives 2.
        return body + "10X98765432".charAt(sum % 11);
    }

    /** The order form gets a new passenger and a contact, and submits: the confirm page opens. */
    static Intent fillAndSubmitOrder() {
        Intent intent = detailAndBook();
        PlaneCommitOrderActivity form = PlaneScreens.start(PlaneCommitOrderActivity.class, intent);

        form.findViewById(R.id.passenger_add).performClick();
        // The add button starts the edit page for a result; the request intent is kept so the
        // result can be delivered against it.
        ShadowActivity.IntentForResult add = Shadows.shadowOf(form).getNextStartedActivityForResult();
        PlaneEditPassengerActivity edit = PlaneScreens.start(PlaneEditPassengerActivity.class, add.intent);
        ((EditText) edit.findViewById(R.id.passenger_name)).setText("王五");
        ((EditText) edit.findViewById(R.id.passenger_card_number)).setText(idNumber());
        // The confirm label is matched with the two spaces on each side that the button text has.
        PlaneScreens.clickText(edit, "  确认  ");
        PlaneScreens.waitFor(edit::isFinishing);
        // The edit page was built on its own, so its result intent is passed to the form by hand.
        Shadows.shadowOf(form).receiveResult(add.intent, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
        PlaneScreens.idle();
        // The form must show exactly one passenger row once the result arrives.
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.passengers)).getChildCount());

        ((EditText) form.findViewById(R.id.contacts_name_input)).setText("王五");
        ((EditText) form.findViewById(R.id.contacts_number_input)).setText("13900001111");
        form.findViewById(R.id.ok).performClick();
        // The form finishes once the backend accepts the order, and the order detail page comes
        // next.
        PlaneScreens.waitFor(form::isFinishing);
        Intent next = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(PlaneOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A saved passenger picked on the order form and edited there to another card number keeps one row. */
    @Test
    public void editedCardNumberReplacesTheRow() {
        // saved in the user center, so the passenger has its id
        PlaneInfosActivity infos = PlaneScreens.start(PlaneInfosActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlaneInfosActivity.class));
        // Adding the passenger through the user center saves it on the backend, so it has an id
        // there.
        infos.findViewById(R.id.add).performClick();
        PlaneEditPassengerActivity add = PlaneScreens.start(PlaneEditPassengerActivity.class, Shadows.shadowOf(infos).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.passenger_name)).setText("王五");
        String card = idNumber();
        ((EditText) add.findViewById(R.id.passenger_card_number)).setText(card);
        PlaneScreens.clickText(add, "  确认  ");
        PlaneScreens.waitFor(add::isFinishing);

        PlaneCommitOrderActivity form = PlaneScreens.start(PlaneCommitOrderActivity.class, detailAndBook());
        form.findViewById(R.id.passenger_select).performClick();
        ShadowActivity.IntentForResult select = Shadows.shadowOf(form).getNextStartedActivityForResult();
        PlaneSelectPassengerActivity pick = PlaneScreens.start(PlaneSelectPassengerActivity.class, select.intent);
        ListView saved = (ListView) pick.findViewById(R.id.mResultList);
        // Rows load asynchronously. Each poll scans the visible rows for the card number and ticks
        // that row's select in the same pass, so the click is made only once.
        PlaneScreens.waitFor(() -> {
            for (int i = 0; i < saved.getChildCount(); i++) {
                if (((TextView) saved.getChildAt(i).findViewById(R.id.number)).getText().toString().contains(card)) {
                    saved.getChildAt(i).findViewById(R.id.select).performClick();
                    return true;
                }
            }
            return false;
        });
        PlaneScreens.clickText(pick, "  确认  ");
        // As with adding, the picked passenger reaches the form only through this hand-delivered
        // result.
        Shadows.shadowOf(form).receiveResult(select.intent, Activity.RESULT_OK, Shadows.shadowOf(pick).getResultIntent());
        PlaneScreens.idle();

        ViewGroup rows = (ViewGroup) form.findViewById(R.id.passengers);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(form).getNextStartedActivityForResult();
        // The edit request goes through Screens.delivered before the edit page is built from it.
        PlaneEditPassengerActivity editing = PlaneScreens.start(PlaneEditPassengerActivity.class, Screens.delivered(edit.intent));
        String other = idNumber();
        ((EditText) editing.findViewById(R.id.passenger_card_number)).setText(other);
        PlaneScreens.clickText(editing, "  确认  ");
        PlaneScreens.waitFor(editing::isFinishing);
        Shadows.shadowOf(form).receiveResult(edit.intent, Activity.RESULT_OK, Shadows.shadowOf(editing).getResultIntent());
        PlaneScreens.idle();
        // There is still one row after the edit, and it shows the new card number, so the edit
        // replaced the picked passenger rather than adding another.
        assertEquals(1, rows.getChildCount());
        assertTrue(PlaneScreens.text(rows.getChildAt(0), R.id.number).contains(other));
    }

    @Test
    public void orderFormSubmitsOrder() {
        fillAndSubmitOrder();
        // The backend store now records at least one order.
        assertTrue(Store.orderIds().size() > 0);
    }

    @Test
    public void flightDetailOpensOrderForm() {
        Intent form = detailAndBook();
        PlaneTicketInfo ota = form.getParcelableExtra("PlaneCommitOrderActivity.Ota");
        // The order form receives the chosen agency offer with a positive price.
        assertTrue(ota.getPriceAmount() > 0);
    }

    @Test
    public void flightListOpensDetail() {
        Intent detail = listAndPickFlight();
        PlaneFlightInfo flight = detail.getParcelableExtra("PlaneFlightDetailActivity.Flight");
        // The detail intent carries the flight, whose flight number has more than two characters.
        assertTrue(flight.getFlightNumber().length() > 2);
    }
}
