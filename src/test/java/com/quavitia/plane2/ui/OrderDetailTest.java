/*
 * Robolectric tests open the detail of a booked and paid order the way the pay result and orders
 * list do, with an order object holding only the id and status. From that detail, one test asks
 * for a refund and another for a rebook, each for the first passenger. A third sends the receipts
 * to a newly added address. Each screen's start intent is caught from the screen before it, and a
 * child screen's result is handed back with returnResult. Every test depends on Booking first
 * taking an order through to the cashier and on the store then marking it paid.
 */
package com.quavitia.plane2.ui;

import static com.quavitia.plane2.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavitia.dalritec.plane.R;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.ui.activity.PlaneOrderDetailActivity;
import com.quavitia.plane2.ui.activity.PlaneReBookActivity;
import com.quavitia.plane2.ui.activity.PlaneReibursementInfoActivity;
import com.quavitia.plane2.commitOrder.PlaneAddressManagerActivity;
import com.quavitia.plane2.bean.TableRegion;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;
import android.app.Activity;
import com.quavitia.plane2.ui.activity.PlaneReFundActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** A ticketed order's detail, as the orders list and the pay result open it: refund and rebook requests. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    @Before
    public void servers() {
        // Every test books a fresh order, so the servers start anew for each test.
        startServers();
    }

    @After
    public void restore() {
        stopServers();
    }

    /** Books and pays an order, and opens its detail with the intent the pay result and orders list send. */
    private PlaneOrderDetailActivity ticketedOrderDetail() throws Exception {
        // Books a one-way order as far as the cashier, which sets Booking.orderId.
        Booking.oneWayToCashier();
        // The backend store records the order as paid, so the detail screen loads it as a ticketed
        // order.
        Store.markPaid(Booking.orderId);
        // Only the id and the status fields are filled in; the screen loads everything else from
        // the server using the id.
        NewGetOrderDetailEvent.PlaneOrderDetail order = new NewGetOrderDetailEvent.PlaneOrderDetail();
        order.setOrderid(Booking.orderId);
        order.setOrderstatus("已出票");
        order.setOrderstatusno("51");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderDetailActivity.class)
                .putExtra(PlaneOrderDetailActivity.orderExtraKey, order);
        final PlaneOrderDetailActivity detail = start(PlaneOrderDetailActivity.class, intent);
        // The booked passenger's name appears only after the detail has loaded from the server.
        await(() -> text(root(detail), "张三") != null);
        return detail;
    }

    private static void checkFirstPassenger(ListView list) {
        // Taps the first laid-out row, position 0 with id 0, which needs the list to be laid out
        // already.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Lets the tap's handlers run so the passenger is checked before submit.
        idle();
    }

    @Test
    public void refundOfAPassengerIsAccepted() throws Exception {
        final PlaneOrderDetailActivity detail = ticketedOrderDetail();
        detail.findViewById(R.id.mRefundBtn).performClick();
        Intent refundIntent = sentBy(detail);
        final PlaneReFundActivity refund = start(PlaneReFundActivity.class, refundIntent);
        assertNotNull(texts(root(refund)), text(root(refund), "选择退票乘机人"));
        checkFirstPassenger((ListView) refund.findViewById(R.id.mListView));
        refund.findViewById(R.id.mSubmitBtn).performClick();
        // The success label is shown only once the server accepts the refund.
        await(() -> refund.findViewById(R.id.mRefundSuccLabel).isShown());
        // The contact name and phone come from the booking.
        assertNotNull(texts(root(refund)), text(root(refund), "李四的手机13800138000会收到退票处理短信"));
        // The refund screen sets RESULT_OK, which is the result the detail receives.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(refund).getResultCode());
    }

    @Test
    public void rebookOfAPassengerToAnotherDayIsAccepted() throws Exception {
        final PlaneOrderDetailActivity detail = ticketedOrderDetail();
        detail.findViewById(R.id.mReBookBtn).performClick();
        Intent rebookIntent = sentBy(detail);
        final PlaneReBookActivity rebook = start(PlaneReBookActivity.class, rebookIntent);
        rebook.findViewById(R.id.mRebookDateLabel).performClick();
        // The rebook date row opens a DatePickerDialog, taken here as the newest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = Calendar.getInstance();
        // Eight days ahead keeps the new date after the booked one and inside the bookable range.
        later.add(Calendar.DAY_OF_MONTH, 8);
        // Calendar and DatePicker both count months from 0, so MONTH goes in unchanged.
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        checkFirstPassenger((ListView) rebook.findViewById(R.id.mListView));
        rebook.findViewById(R.id.mSubmitBtn).performClick();
        await(() -> rebook.findViewById(R.id.mRebookSuccLabel).isShown());
        // The label pads its month, which counts from 1; a Calendar MONTH of 2 shows as 03.
        assertEquals(String.format("%d年%02d月%02d日", later.get(Calendar.YEAR), later.get(Calendar.MONTH) + 1, later.get(Calendar.DAY_OF_MONTH)),
                ((android.widget.TextView) rebook.findViewById(R.id.mRebookDateLabel)).getText().toString());
        assertNotNull(texts(root(rebook)), text(root(rebook), "会收到改签处理短信"));
    }

    /**
     * Sending the receipts later: the delivery page has no saved address, so it opens the add
     * page; the new address (city from the region picker) comes back and the delivery is sent.
     */
    @Test
    public void receiptsAreSentToANewAddress() throws Exception {
        final PlaneOrderDetailActivity detail = ticketedOrderDetail();
        detail.findViewById(R.id.mReibursementInfoBtn).performClick();
        Intent deliveryIntent = sentBy(detail);
        final PlaneReibursementInfoActivity delivery = start(PlaneReibursementInfoActivity.class, deliveryIntent);
        // With no saved address, a tap on the address row opens the add page instead of a list.
        delivery.findViewById(R.id.mExpressAddressRoot).performClick();
        final Intent addIntent = await(() -> shadowOf(delivery).getNextStartedActivity());
        assertEquals(PlaneAddressManagerActivity.class.getName(), addIntent.getComponent().getClassName());
        final PlaneAddressManagerActivity add = start(PlaneAddressManagerActivity.class, addIntent);
        assertNotNull(texts(root(add)), text(root(add), "添加配送地址"));
        field(root(add), "请输入姓名").setText("王五");
        field(root(add), "请输入电话号码").setText("13700137000");
        // the region codes the address is sent with come from the region table the app syncs at
        // start
        await(() -> {
            // The lookup matches rows named 北京市 at level 2.
            java.util.Map<String, Object> where = new java.util.HashMap<String, Object>();
            where.put("name", "北京市");
            where.put("level", 2);
            CacheDao dao = (CacheDao) ModuleRegistry.getModule(CacheDao.class);
            // The table has synced once this query finds a row; until then the address would lack
            // its region codes.
            return !dao.query(CacheDao.REGION_DB, TableRegion.class, where).isEmpty();
        });
        // Fills in the street and saves it, so the add page finishes with the new address.
        typeStreetAndSave(add);
        // Hands the add page's result to the delivery page as the answer to addIntent.
        returnResult(delivery, addIntent, add);
        assertNotNull(texts(root(delivery)), text(root(delivery), "建国路1号"));
        delivery.findViewById(R.id.mSubmitBtn).performClick();
        // A successful delivery request finishes the page.
        await(() -> delivery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(delivery).getResultCode());
        // Passes the delivery page's result on to the detail screen.
        returnResult(detail, deliveryIntent, delivery);
        // the order, opened again, sends its receipts to that address
        final PlaneOrderDetailActivity again = start(PlaneOrderDetailActivity.class, detail.getIntent());
        await(() -> text(root(again), "建国路1号") != null);
        assertNotNull(texts(root(again)), text(root(again), "王五"));
    }
}
