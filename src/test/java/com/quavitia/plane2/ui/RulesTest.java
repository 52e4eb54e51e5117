/*
 * Tests two rules that screens rely on. ListViewUtils sets a list's height to the sum of its rows
 * and dividers, and PrimaryInsuranceHolder shows either the offer's default number of copies or a
 * passenger's chosen number. The insurance test builds an offer from JSON through Gson, wraps it
 * in an InsuranceItem, and feeds the holder a passenger's price entry, then a zero entry, then
 * null.
 */
package com.quavitia.plane2.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavitia.framework.utils.ListViewUtils;
import com.quavitia.plane2.bean.OTADetail;
import com.quavitia.plane2.commitOrder.holder.InsuranceOptionHolder;
import com.quavitia.plane2.commitOrder.holder.PrimaryInsuranceHolder;
import com.quavitia.plane2.model.InsuranceItem;
import com.quavitia.plane2.model.PassengerInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the screens rest on: lists sized to their rows inside scroll views, a passenger's insurance choice. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** A list inside a scroll view (refund, rebook pages) is as tall as its rows and dividers. */
    @Test
    public void listIsAsTallAsItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // The list starts at WRAP_CONTENT; the utility replaces the layout height with a fixed
        // number.
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setDividerHeight(2);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"张三", "李四", "王五"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(getContext());
                row.setText(getItem(position));
                // Every row is exactly 40 px tall, so the expected total is easy to work out.
                row.setHeight(40);
                return row;
            }
        });
        ListViewUtils.setListViewHeightBasedOnChildren(list);
        // Dividers lie only between rows, so three rows have two dividers: 3 × 40 + 2 × 2 = 124.
        assertEquals(3 * 40 + 2 * 2, list.getLayoutParams().height);
    }

    private static InsuranceItem accidentCover() {
        // The offer has insType aai, price "20", a default count of 1 and copy options 1 and 2.
        OTADetail.OTADetailInsuranceNew offered = new Gson().fromJson(
                "{\"id\":\"I10011\",\"insType\":\"aai\",\"name\":\"航空意外险\",\"price\":\"20\",\"defaultCount\":1,\"count\":[1,2]}",
                OTADetail.OTADetailInsuranceNew.class);
        return new InsuranceItem(offered);
    }

    /**
     * The passenger page starts at the offer's default number of copies and, for a passenger who
     * has chosen, shows that passenger's copies (none for 0).
     */
    @Test
    public void insuranceChoiceShowsThePassengersCopies() {
        Robolectric.buildActivity(Activity.class).setup();
        InsuranceItem cover = accidentCover();
        ArrayList<InsuranceItem> offered = new ArrayList<InsuranceItem>();
        offered.add(cover);
        PrimaryInsuranceHolder holder = new PrimaryInsuranceHolder(offered);
        // Before any selection, the holder shows the offer's defaultCount of 1.
        assertEquals(1, holder.getData().getCount());

        PassengerInfo passenger = new PassengerInfo();
        // The entry is stored under the insType key "aai", the same key that getPriceEntry reads
        // it back with.
        passenger.putPrice("aai", cover, 2);
        holder.applySelection(passenger.getPriceEntry("aai"));
        InsuranceOptionHolder.Option chosen = holder.getData();
        assertEquals(2, chosen.getCount());
        // The label combines the chosen count with the per-copy price: 2 copies at 20 each.
        assertEquals("2份(￥20元/份)", chosen.getLabel());

        passenger.putPrice("aai", cover, 0);
        holder.applySelection(passenger.getPriceEntry("aai"));
        // A chosen count of 0 stays at 0 and does not fall back to the default.
        assertEquals(0, holder.getData().getCount());

        // A null entry, meaning the passenger never chose, brings back the default of 1.
        holder.applySelection(null);
        assertEquals(1, holder.getData().getCount());
    }
}
