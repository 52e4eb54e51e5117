/*
 * Lets the user choose several passengers for a booking and returns them to the caller under "PS".
 * The incoming intent carries the passengers already chosen plus insurance and price values. The
 * prices are copied into fields and, together with the insurance extras, forwarded to
 * PlaneEditPassengerActivity whenever a passenger is added or edited. The list comes from the
 * application's stored passengers, wrapped as CheckedItem rows and refreshed on start, on an "UP"
 * broadcast and after an edit returns. selectedPassengers is fed back to the adapter on each
 * refresh; it grows from edit results and from adapter selection callbacks, and each user action
 * logs an analytics event.
 */
package com.quavitia.plane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavitia.core.KxActivity;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.plane.bean.CheckedItem;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.plane.adapter.PassengerListAdapter;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择乘机人界面
 */
public class PlaneSelectPassengerActivity extends KxActivity implements PassengerListAdapter.PassengerSelectListener {

    private KxTitleView titleView;
    private ListView listView;
    private PassengerListAdapter adapter;
    private ImageView footerView;
    private ArrayList<PlanePassenger> selectedPassengers;
    private PassengerChangeReceiver receiver;

    /**
     * Copied from the incoming extras in onCreate: absent numbers become 0, and a missing limit
     * becomes the empty string.
     */
    private String insuranceLimit;
    private int insuranceAmount;
    private int childPrice;
    private int childNoPackagePrice;
    private int noPackagePrice;
    private int price;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            com.umeng.analytics.MobclickAgent.onEvent(PlaneSelectPassengerActivity.this, "booking_selectpassengerlist_back");
            finish();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The result is the adapter's current selection, not the selectedPassengers field.
            ArrayList<PlanePassenger> contact = adapter.getSelectedPassengers();
            Intent intent = new Intent();
            intent.putExtra("PS", contact);
            setResult(RESULT_OK, intent);
            // finish() only marks the activity as finishing and then returns, so the analytics
            // event below still fires.
            finish();
            com.umeng.analytics.MobclickAgent.onEvent(PlaneSelectPassengerActivity.this, "booking_selectpassengerlist_complete");
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // CheckedItem is passed where a PlanePassenger is expected, so the row object itself
            // goes to the edit screen.
            CheckedItem item = adapter.getPassenger(position);
            startEditPassenger(item);
            com.umeng.analytics.MobclickAgent.onEvent(PlaneSelectPassengerActivity.this, "booking_selectpassengerlist_edit");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plane_select_passenger);

        // 设置标题
        titleView = (KxTitleView) findViewById(R.id.mTileRoot);

        titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
        titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
        titleView.setTitleTextColor(Color.WHITE);
        titleView.setTitle("选择乘机人");

        titleView.setLeftButtonOnClickListener(backClickListener);

        titleView.setRightButton2Text("  确认  ");
        titleView.setRightButton2TextSize(15);
        titleView.setRightButton2TextColor(Color.WHITE);
        titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
        titleView.setRightButton2OnClickListener(confirmClickListener);

        // This is null when the caller passes no list. onActivityResult or onSelectionChanged creates it on first use.
        selectedPassengers = getIntent().getParcelableArrayListExtra("selected_passenger_params");

        listView = (ListView) findViewById(R.id.mResultList);
        // A full-width, 1-pixel-high light gray image below the last row acts as a divider line.
        footerView = new ImageView(this);
        footerView.setBackgroundColor(Color.LTGRAY);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        listView.setOnItemClickListener(itemClickListener);
        ((Button) findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(PlaneSelectPassengerActivity.this, "booking_selectpassengerlist_new");
                Intent intent = new Intent(PlaneSelectPassengerActivity.this, PlaneEditPassengerActivity.class);
                intent.putExtra("title", "新增乘机人");
                intent.putExtra("commit", true);
                // The insurance values are forwarded straight from this activity's own intent,
                // while the four prices come from fields set in onCreate, which has finished
                // before any click can be handled.
                intent.putExtra("COMMIT_InsuranceType", getIntent().getIntExtra("COMMIT_InsuranceType", -1));
                intent.putExtra("COMMIT_InsuranceLimit", getIntent().getStringExtra("COMMIT_InsuranceLimit"));
                intent.putExtra("COMMIT_InsuranceAmount", getIntent().getIntExtra("COMMIT_InsuranceAmount", 0));
                intent.putExtra("flight_depart_time_params", getIntent().getStringExtra("flight_depart_time_params"));
                intent.putExtra("COMMIT_PRICE", price);
                intent.putExtra("COMMIT_NOPAKEAGEPRICE", noPackagePrice);
                intent.putExtra("COMMIT_CHILDPRICE", childPrice);
                intent.putExtra("COMMIT_CHILDNOPAKEAGEPRICE",childNoPackagePrice);
                // Adding and editing both use request code 1081, so onActivityResult treats every
                // returned passenger the same way.
                startActivityForResult(intent, 1081);
            }
        });

        super.onCreate(savedInstanceState);

        insuranceLimit = getIntent().getStringExtra("COMMIT_InsuranceLimit");
        if (insuranceLimit ==null){
            insuranceLimit = "";
        }
        insuranceAmount = getIntent().getIntExtra("COMMIT_InsuranceAmount", 0);
        childPrice = getIntent().getIntExtra("COMMIT_CHILDPRICE", 0);
        childNoPackagePrice = getIntent().getIntExtra("COMMIT_CHILDNOPAKEAGEPRICE", 0);
        noPackagePrice = getIntent().getIntExtra("COMMIT_NOPAKEAGEPRICE", 0);

        price = getIntent().getIntExtra("COMMIT_PRICE", 0);

        // 注册广播
        receiver = new PassengerChangeReceiver();
        // Any broadcast with action "UP" rebuilds the rows from the application's passenger list.
        registerReceiver(receiver, new IntentFilter("UP"));

        // Passengers
        adapter = new PassengerListAdapter(this);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.addFooterView(footerView);

        // 显示乘机人列表
        reloadPassengers();

        com.umeng.analytics.MobclickAgent.onEvent(this, "booking_selectpassenger_count");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1081 && resultCode == RESULT_OK && data != null) {
            // Passengers are matched with indexOf, which relies on PlanePassenger.equals. With [A,
            // B] held, an edited B with insurance count 2 updates B in place and the list stays at
            // two; a new C is appended as the third entry.
            PlanePassenger item = (PlanePassenger) data.getParcelableExtra("P");
            if (selectedPassengers == null)
                selectedPassengers = new ArrayList<PlanePassenger>();
            int index = selectedPassengers.indexOf(item);
            if (index == -1)
                selectedPassengers.add(item);
            else {
                PlanePassenger old = selectedPassengers.get(index);
                // Only the insurance count is copied onto the held entry; the other edited fields
                // reach the screen through reloadPassengers, which rebuilds the rows from the
                // application's list.
                old.setInsuranceCount(item.getInsuranceCount());
            }

            reloadPassengers();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private class PassengerChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context content, Intent intent) {
            reloadPassengers();
        }
    }

    private void reloadPassengers() {
        List<PlanePassenger> flights = ((MainApplication) application).getPassengers();
        ArrayList<CheckedItem> items = new ArrayList<CheckedItem>();
        // Every stored passenger gets a new CheckedItem on each reload, and the selection list,
        // possibly still null, is passed to the adapter alongside.
        for (PlanePassenger passenger : flights) {
            items.add(new CheckedItem(passenger));
        }

        adapter.updatePassengers(items, selectedPassengers);
    }

    /**
     * Opens the edit screen with the passenger under "passenger_params" and the same forwarded
     * insurance and price extras as the add button.
     */
    private void startEditPassenger(PlanePassenger item) {
        Intent intent = new Intent(this, PlaneEditPassengerActivity.class);
        intent.putExtra("title", "编辑乘机人");
        intent.putExtra("commit", true);
        intent.putExtra("COMMIT_InsuranceType", getIntent().getIntExtra("COMMIT_InsuranceType", -1));
        intent.putExtra("COMMIT_InsuranceLimit", getIntent().getStringExtra("COMMIT_InsuranceLimit"));
        intent.putExtra("COMMIT_InsuranceAmount", getIntent().getIntExtra("COMMIT_InsuranceAmount", 0));
        intent.putExtra("passenger_params", item);
        intent.putExtra("flight_depart_time_params", getIntent().getStringExtra("flight_depart_time_params"));
        intent.putExtra("COMMIT_PRICE", price);
        intent.putExtra("COMMIT_NOPAKEAGEPRICE", noPackagePrice);
        intent.putExtra("COMMIT_CHILDPRICE", childPrice);
        intent.putExtra("COMMIT_CHILDNOPAKEAGEPRICE",childNoPackagePrice);
        startActivityForResult(intent, 1081);
    }

    @Override
    public void onSelectionChanged(ArrayList<PlanePassenger> selectedPassengers) {
        // Merges the adapter's reported selection into the field and never removes entries. With
        // [A] held and [A, B] reported, B is appended; if only [B] is reported, A still stays.
        if (this.selectedPassengers == null)
            this.selectedPassengers = new ArrayList<PlanePassenger>();
        // Candidates are gathered before any are added, so each is checked only against the
        // entries held before this call; a passenger listed twice in the argument and not yet held
        // is appended twice.
        ArrayList<PlanePassenger> append_selections = new ArrayList<PlanePassenger>();
        for (PlanePassenger selected : selectedPassengers) {
            if (!this.selectedPassengers.contains(selected))
                append_selections.add(selected);
        }

        for (PlanePassenger appended : append_selections) {
            this.selectedPassengers.add(appended);
        }
    }
}
