/*
 * Lists the user's followed flights, which FollowedFlightListModel loads on create and again on
 * each press of the refresh button. Each model change refills the adapter and shows the empty-list
 * tip when no rows remain. While a request is out, a loading view is shown, and its close button
 * cancels the load and leaves the screen. Tapping a valid flight opens its detail by sid. Tapping
 * an expired one offers to unfollow it, which removes it locally before asking the model. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, drops flights
 * unfollowed elsewhere, matched by sid.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.FollowedFlightListModel;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.plane.adapter.FollowedFlightAdapter;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;

/** 关注界面 */
public class PlaneFollowedFlightListActivity extends BaseActivity {

    private ListView listView;
    private FollowedFlightAdapter adapter;
    private KxTitleView titleView;
    /**
     * One instance is kept so that the same object registered in onCreate can be unregistered in
     * onDestroy.
     */
    private UnFollowReceiver unFollowReceiver = new UnFollowReceiver();

    @Override
    protected KxActModel createModel() {
        return new FollowedFlightListModel(application);
    }

    @Override
    public void onModelChanged(KxActModel model) {
        super.onModelChanged(model);
        FollowedFlightListModel flightModel = (FollowedFlightListModel) model;
        if (adapter != null) {
            // The tip is VISIBLE only when the adapter has zero rows, and INVISIBLE otherwise.
            adapter.setFlights(flightModel.getFlights());
            ((RelativeLayout) findViewById(R.id.RelativeLayoutNoTip))
                    .setVisibility(adapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_plane_followed_flight_list);
        IntentFilter filter = new IntentFilter("UnFollow_Flight_Status_Broadcast");
        // Listens for the "UnFollow_Flight_Status_Broadcast" action for the whole life of the
        // activity. It is paired with unregisterReceiver in onDestroy.
        registerReceiver(unFollowReceiver, filter);
        
        titleView = (KxTitleView) findViewById(R.id.mTileRoot);
        titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
        titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
        titleView.setTitleTextColor(Color.WHITE);
        titleView.setTitle("关注的航班");
        titleView.setLeftButtonOnClickListener(backClickListener);
        titleView.setRightButton2Text("  刷新  ");
        titleView.setRightButton2TextSize(15);
        titleView.setRightButton2TextColor(Color.WHITE);
        titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
        titleView.setRightButton2OnClickListener(refreshClickListener);

        listView = (ListView) findViewById(R.id.ListViewResultList);
        listView.setOnItemClickListener(itemClickListener);

        adapter = new FollowedFlightAdapter(this);
        listView.setAdapter(adapter);

        // The first load starts right after the base onCreate, once the model exists.
        super.onCreate(savedInstanceState);
        ((FollowedFlightListModel) getModel()).loadFollowedFlights();

        // 友盟统计
        com.umeng.analytics.MobclickAgent.onEvent(this, "ke_guanzhu_page");
    }
    
    @Override
    protected View createLoadingView() {
        // Closing the loader cancels the pending load, hides the loader and finishes, so no
        // partial list is left on screen.
        PlaneLoadView loadView = new PlaneLoadView(this, "正在加载中");
        loadView.setCloseClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((FollowedFlightListModel) getModel()).cancelFollowedFlights();
                hideLoadingView();
                finish();
            }
        });
        return loadView;
    }
    
    @Override
    public void onRequestSent(String url) {
        super.onRequestSent(url);
        // Every sent request shows the loader, and onQueryFinished hides it again.
        showLoadingView();
    }
    
    @Override
    public void onQueryFinished(QueryResponse response) {
        super.onQueryFinished(response);
        // The scroll to the first row is posted to the handler, so it runs on a later pass of the
        // message queue rather than inside this callback.
        getHandler().post(new Runnable() {
            
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
        hideLoadingView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(unFollowReceiver);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlaneFollowedFlightListActivity.this.finish();
        }
    };

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((FollowedFlightListModel) getModel()).loadFollowedFlights();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final FlightStatus flight = adapter.getFlight(position);
            // The valid flag decides between opening the detail screen and offering to unfollow an
            // expired flight.
            if (flight.valid) {
                Intent intent = new Intent(PlaneFollowedFlightListActivity.this,
                        PlaneFlightStatusDetailActivity.class);
                intent.putExtra("title", flight.flightNo + "航班状态");
                // Only the sid is passed here, flagged with isfollowdetail, rather than the
                // FlightStatus object.
                intent.putExtra("isfollowdetail", true);
                intent.putExtra("sid", flight.sid);
                startActivity(intent);

            } else {

                AlertDialog alertDialog = new AlertDialog.Builder(
                        PlaneFollowedFlightListActivity.this).create();
                // The dialog cannot be dismissed with the back key, so the user must pick one of
                // its two buttons.
                alertDialog.setCancelable(false);
                alertDialog.setMessage("您关注的航班已过期，是否删除");

                // The confirm button unfollows by sid. The cancel button below does nothing except
                // close the dialog.
                alertDialog.setButton("确认", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unfollowFlight(flight.sid);
                    }
                });
                alertDialog.setButton2("取消", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.show();
            }
        }
    };

    /**
     * List.remove matches by equals. A FlightStatus carrying only the sid therefore removes an
     * entry only if FlightStatus equality compares sid. The list and adapter are updated before
     * the model is asked to unfollow.
     */
    private void unfollowFlight(String sid) {
        FollowedFlightListModel model = (FollowedFlightListModel) getModel();
        FlightStatus flight = new FlightStatus();
        flight.sid = sid;
        model.getFlights().remove(flight);
        adapter.notifyDataSetChanged();
        model.unfollowFlight(sid);
    }

    private class UnFollowReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the flight whose sid arrives in the broadcast, then shows the empty-list tip
            // if no rows remain.
            String sid = intent.getStringExtra("sid");
            adapter.removeFlight(sid);
            ((RelativeLayout) findViewById(R.id.RelativeLayoutNoTip))
            .setVisibility(adapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

}
