package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.commitOrder.PlaneSingleCommitOrderActivity;
import com.quavitia.plane2.commitOrder.PlanePassengerManagerActivity;
import static org.robolectric.Shadows.shadowOf;
import com.quavitia.plane2.otaList.PlaneSingleOtaListActivity;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest {

    @Before
    public void servers() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        startServers();
    }

    @Test
    public void oneWay() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PlaneFlightListActivity.start(caller, city("BJS", "北京"), city("SHA", "上海"), daysAhead(5));
        PlaneFlightListActivity flights = start(PlaneFlightListActivity.class, sentBy(caller));
        final ListView list = (ListView) flights.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        idle();

        PlaneSingleOtaListActivity otas = start(PlaneSingleOtaListActivity.class, sentBy(flights));
        System.out.println("OTA: " + texts(root(otas)));
        final ListView otaList = (ListView) otas.findViewById(com.quavitia.dalritec.plane.R.id.ota_list_view);
        await(() -> otaList.getAdapter() != null && otaList.getAdapter().getCount() > otaList.getHeaderViewsCount() + otaList.getFooterViewsCount());
        System.out.println("OTA loaded: " + texts(root(otas)));
        int o = otaList.getHeaderViewsCount() + 1; // item 0 is the adapter's spacer row
        otaList.performItemClick(otaList.getAdapter().getView(o, null, otaList), o, o);
        idle();
        Intent order = sentBy(otas);
        System.out.println("ORDER intent " + order + " " + order.getExtras());
        PlaneSingleCommitOrderActivity form = start(PlaneSingleCommitOrderActivity.class, order);
        await(() -> text(root(form), "提交订单") != null && text(root(form), "成人票") != null);

        // passengers: none saved yet, so the add screen opens
        click(root(form), "添加乘机人");
        Intent addPassenger = await(() -> shadowOf(form).getNextStartedActivity());
        System.out.println("ADD intent " + addPassenger + " " + addPassenger.getExtras());
        PlanePassengerManagerActivity add = start(PlanePassengerManagerActivity.class, addPassenger);
        System.out.println("ADD: " + texts(root(add)));
        field(root(add), "乘机人姓名").setText("张三");
        field(root(add), "必填").setText("11010519491231002X");
        add.findViewById(com.quavitia.dalritec.plane.R.id.mSubmitBtn).performClick();
        await(() -> add.isFinishing());
        returnResult(form, addPassenger, add);
        System.out.println("FORM2: " + texts(root(form)));
        ((android.widget.EditText) form.findViewById(com.quavitia.dalritec.plane.R.id.mContactEdit)).setText("李四");
        ((android.widget.EditText) form.findViewById(com.quavitia.dalritec.plane.R.id.mContactPhoneEdit)).setText("13800138000");
        form.findViewById(com.quavitia.dalritec.plane.R.id.mSubmitOrderBtn).performClick();
        Intent cashier = await(() -> shadowOf(form).getNextStartedActivity());
        System.out.println("CASHIER intent " + cashier + " " + cashier.getExtras());
    }
}
