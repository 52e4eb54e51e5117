package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.ui.activity.PlaneCommitOrderActivity;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;
import com.quavitia.plane2.ui.activity.PlaneMainActivity;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;
import com.quavitia.plane2.ui.activity.PlaneOtaListActivity;
import com.quavitia.plane2.ui.activity.dialog.PlaneOTADialogActivity;
import com.quavitia.plane2.ui.activity.dialog.PlaneSafeDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older plane2 chain nothing opens any more (agency list → agency dialog → order form), run
 * by the intents its own starters build, and the safety banner's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderChainTest {

    @Before
    public void servers() {
        startServers();
    }

    @After
    public void restore() {
        stopServers();
    }

    /** A flight of the list for Beijing → Shanghai, as the list screen holds it. */
    private static PlaneFlight2Wrap listedFlight() throws Exception {
        Activity caller = host();
        String date = daysAhead(freshTravelDay());
        PlaneFlightListActivity.start(caller, city("BJS", "北京"), city("SHA", "上海"), date);
        final PlaneFlightListActivity flights = start(PlaneFlightListActivity.class, sentBy(caller));
        final ListView list = (ListView) flights.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        PlaneFlight2Wrap wrap = new PlaneFlight2Wrap((PlaneFlight2) list.getAdapter().getItem(list.getHeaderViewsCount()));
        wrap.setDepart(city("BJS", "北京"));
        wrap.setArrive(city("SHA", "上海"));
        wrap.setDate(date);
        return wrap;
    }

    @Test
    public void agencyListDialogAndOrderFormRun() throws Exception {
        PlaneFlight2Wrap flight = listedFlight();

        Activity caller = host();
        PlaneOtaListActivity.startSelf(caller, flight);
        final PlaneOtaListActivity otas = start(PlaneOtaListActivity.class, sentBy(caller));
        pass(2000);
        assertNotNull(texts(root(otas)), text(root(otas), flight.getsTime()));

        // the agency dialog, opened by a tap on an offer's agency in the list (row 0 is the header's spacer)
        final ListView offers = (ListView) otas.findViewById(R.id.ota_result_list);
        await(() -> offers.getAdapter() != null && offers.getAdapter().getCount() > 2);
        final OTABean offer = (OTABean) offers.getAdapter().getItem(1);
        offers.getAdapter().getView(1, null, offers).findViewById(R.id.ota_name).performClick();
        Intent dialogIntent = sentBy(otas);
        final PlaneOTADialogActivity dialog = start(PlaneOTADialogActivity.class, dialogIntent);
        await(() -> text(root(dialog), offer.getName()) != null);
        assertNotNull(texts(root(dialog)), text(root(dialog), offer.getPrice()));
        // booked once the offer's terms are in (the form then takes them from the offer)
        await(() -> ((android.widget.TextView) dialog.findViewById(R.id.tips)).length() > 0);
        dialog.findViewById(R.id.book_btn).performClick();
        Intent formIntent = sentBy(dialog);
        assertTrue(dialog.isFinishing());
        final PlaneCommitOrderActivity form = start(PlaneCommitOrderActivity.class, formIntent);
        pass(3000);
        assertNotNull(texts(root(form)), text(root(form), "成人票￥" + offer.getPrice()));

        // its own passenger page (ui.activity's manager) adds the passenger, once the first price
        // check has answered (the page offers that check's insurance)
        await(() -> com.quavitia.plane2.module.checkprice.PlaneOrderManager.getInstance().getPlane1stCheckPrice() != null);
        click(root(form), "添加乘机人");
        final Intent addIntent = await(() -> shadowOf(form).getNextStartedActivity());
        final com.quavitia.plane2.ui.activity.PlanePassengerManagerActivity add =
                start(com.quavitia.plane2.ui.activity.PlanePassengerManagerActivity.class, addIntent);
        field(root(add), "姓名").setText("钱七");
        field(root(add), "必填").setText("11010519491231002X");
        click(root(add), "保存");
        await(() -> add.isFinishing());
        returnResult(form, addIntent, add);
        assertNotNull(texts(root(form)), text(root(form), "钱七"));

        // a tap on the row edits that passenger: a changed card number replaces the row
        click(root(form), "钱七");
        Intent editIntent = sentBy(form);
        final com.quavitia.plane2.ui.activity.PlanePassengerManagerActivity edit =
                start(com.quavitia.plane2.ui.activity.PlanePassengerManagerActivity.class, delivered(editIntent));
        field(root(edit), "必填").setText("110105198001010016");
        click(root(edit), "保存");
        await(() -> edit.isFinishing());
        returnResult(form, editIntent, edit);
        assertNotNull(texts(root(form)), text(root(form), "110105198001010016"));
        assertNull(texts(root(form)), text(root(form), "11010519491231002X"));

        // the contact, then the order: the second check opens the cashier
        ((EditText) form.findViewById(R.id.mContactEdit)).setText("李四");
        ((EditText) form.findViewById(R.id.mContactPhoneEdit)).setText("13800138000");
        form.findViewById(R.id.mSubmitOrderBtn).performClick();
        Intent cashier = await(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(PlaneOrderCashierActivity.class.getName(), cashier.getComponent().getClassName());
    }

    /** The safety banner of the search tab opens its dialog; a touch closes it. */
    @Test
    public void safetyBannerOpensItsDialog() throws Exception {
        final PlaneMainActivity main = start(PlaneMainActivity.class, PlaneMainActivityTest.fromGuide());
        click(root(main), "安全保障");
        Intent safe = sentBy(main);
        assertEquals("m.jipiao.homepage", safe.getStringExtra("pagetype"));
        PlaneSafeDialogActivity dialog = start(PlaneSafeDialogActivity.class, safe);
        tap(dialog.findViewById(R.id.container));
        assertTrue(dialog.isFinishing());
    }
}
