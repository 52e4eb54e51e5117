package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.commitOrder.PlanePassengerManagerActivity;
import com.quavitia.plane2.commitOrder.PlaneSingleCommitOrderActivity;
import com.quavitia.plane2.otaList.PlaneSingleOtaListActivity;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;
import com.quavitia.plane2.ui.activity.PlaneOrderCashierActivity;

/** A one-way booking through the screens, for the tests of what follows it. */
final class Booking {
    private Booking() {
    }

    /** The order the last booking made. */
    static String orderId;

    /** The total the order form showed for it. */
    static String formTotal;

    /** Opens the order form for an offer on Beijing → Shanghai, a day no other booking took. */
    static PlaneSingleCommitOrderActivity oneWayForm() throws Exception {
        // the flight list, as the card cashier's "search again" and the older search screens open it
        Activity caller = host();
        PlaneFlightListActivity.start(caller, city("BJS", "北京"), city("SHA", "上海"), daysAhead(freshTravelDay()));
        final PlaneFlightListActivity flights = start(PlaneFlightListActivity.class, sentBy(caller));
        final ListView list = (ListView) flights.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();

        // the agencies of that flight; item 0 is the list's spacer row
        final PlaneSingleOtaListActivity otas = start(PlaneSingleOtaListActivity.class, sentBy(flights));
        final ListView otaList = (ListView) otas.findViewById(R.id.ota_list_view);
        await(() -> otaList.getAdapter() != null && otaList.getAdapter().getCount() > 1);
        otaList.performItemClick(otaList.getAdapter().getView(1, null, otaList), 1, 1);
        idle();

        // the order form fetches the offer's terms and checks its price
        final PlaneSingleCommitOrderActivity form = start(PlaneSingleCommitOrderActivity.class, sentBy(otas));
        await(() -> text(root(form), "成人票￥") != null);
        return form;
    }

    /** Books Beijing → Shanghai for 张三 and returns the cashier it opens. */
    static PlaneOrderCashierActivity oneWayToCashier() throws Exception {
        final PlaneSingleCommitOrderActivity form = oneWayForm();
        assertNotNull(texts(root(form)), text(root(form), "添加乘机人"));

        // no saved passengers: the add screen opens
        click(root(form), "添加乘机人");
        final Intent addPassenger = await(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(PlanePassengerManagerActivity.class.getName(), addPassenger.getComponent().getClassName());
        final PlanePassengerManagerActivity add = start(PlanePassengerManagerActivity.class, addPassenger);
        assertNotNull(text(root(add), "新增乘机人"));
        field(root(add), "乘机人姓名").setText("张三");
        field(root(add), "必填").setText("11010519491231002X");
        add.findViewById(R.id.mSubmitBtn).performClick();
        await(() -> add.isFinishing());
        returnResult(form, addPassenger, add);
        assertNotNull(texts(root(form)), text(root(form), "张三"));
        assertNotNull(texts(root(form)), text(root(form), "航意险1份 延误险1份"));

        ((EditText) form.findViewById(R.id.mContactEdit)).setText("李四");
        ((EditText) form.findViewById(R.id.mContactPhoneEdit)).setText("13800138000");
        formTotal = ((android.widget.TextView) form.findViewById(R.id.mAmountLabel)).getText().toString();
        form.findViewById(R.id.mSubmitOrderBtn).performClick();
        Intent cashier = await(() -> shadowOf(form).getNextStartedActivity());
        orderId = cashier.getBundleExtra("activityParam").getString("orderId");
        assertNotNull(orderId);

        final PlaneOrderCashierActivity pay = start(PlaneOrderCashierActivity.class, cashier);
        // the bank channel shows once the agency's site answers it can take cards
        await(() -> text(root(pay), "订单号：" + orderId) != null && text(root(pay), "银行卡支付") != null);
        return pay;
    }

}
