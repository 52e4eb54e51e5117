/*
 * Shows a list of flight statuses handed in through the launching intent, under a title and date
 * also read from its extras. The list lives in FollowedFlightStatusModel, and the adapter is fed
 * both directly in onCreate and from onModelChanged whenever the model reports a change. Tapping a
 * row resolves the departure and arrival city codes to names through CityDatabase2, records an
 * analytics event with the flight number, and opens the detail screen with the chosen
 * FlightStatus. Page entry and exit for the same page key are reported in onStart and onStop.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.core.KxActModel;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.CityDatabase2;
import com.quavitia.model.plane.FollowedFlightStatusModel;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.plane.adapter.FlightStatusAdapter;
import com.quavitia.dalritec.plane.R;

import java.util.HashMap;

/**
 * 航班动态列表
 */
public class PlaneFlightStatusListActivity extends BaseActivity {
    
    /**
     * Created in onCreate, so it is null until then; onModelChanged skips the list update while it
     * is still null.
     */
    private FlightStatusAdapter adapter;
    
    private TextView titleText;
    private ListView resultList;
    
    @Override
    protected KxActModel createModel() {
        return new FollowedFlightStatusModel(application);
    }

    @Override
    public void onModelChanged(KxActModel model) {
        super.onModelChanged(model);
        FollowedFlightStatusModel flightStatusModel = (FollowedFlightStatusModel) model;
        if (adapter != null) {
            adapter.setStatuses(flightStatusModel.getFlightStatuses());
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Views and the adapter are set up before the base onCreate runs, and the model is read
        // only after it.
        setContentView(R.layout.activity_plane_flight_status_list);
        
        titleText = (TextView) findViewById(R.id.headertitle);
        titleText.setText(getIntent().getStringExtra("title"));
        
        TextView timeText = (TextView) findViewById(R.id.TextViewTitleDate);
        timeText.setText(getIntent().getStringExtra("date"));
        
        resultList = (ListView) findViewById(R.id.ListViewResultList);
        resultList.setOnItemClickListener(itemClickListener);

        adapter = new FlightStatusAdapter(this);
        resultList.setAdapter(adapter);
        
        super.onCreate(savedInstanceState);
        
        FollowedFlightStatusModel model = (FollowedFlightStatusModel) getModel();
        // The model's list comes only from the "status_list" extra. It is handed to the adapter
        // right away rather than waiting for a model change.
        model.setFlightStatuses(getIntent().getParcelableArrayListExtra("status_list"));
        adapter.setStatuses(model.getFlightStatuses());
        
        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // A non-null saved state means the screen is being rebuilt after its process was killed.
        // The screen finishes right after being built instead of showing a list from the old
        // intent.
        final Bundle bundle = savedInstanceState;
        
        //进程被回收
        if (bundle != null) {
            finish();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's current status list.
            FlightStatus status = adapter.getStatus(position);

            // The database is opened and closed on every tap, around exactly two code lookups.
            CityDatabase2 cityDatabase = new CityDatabase2(application);
            cityDatabase.open();
            String startName = cityDatabase.findCityByCode(status.departureCityCode);
            String endName = cityDatabase.findCityByCode(status.arrivalCityCode);
            cityDatabase.close();

            Intent intent = new Intent(PlaneFlightStatusListActivity.this, PlaneFlightStatusDetailActivity.class);
            // For example, departure and arrival codes that resolve to "A" and "B" give the title
            // "A - B".
            intent.putExtra("title", startName + " - " + endName);
            // The whole FlightStatus object goes to the detail screen, not just an id.
            intent.putExtra("hangbanstatus", status);

            HashMap<String, String> analystParams = new HashMap<String, String>();
            analystParams.put("code", status.flightNo);
            AnalystManager.trackPageWithParams(
                    "jipiao.flightstatus.flightlist", "select_flight", analystParams);

            startActivity(intent);
        }
    };
    
    @Override
    protected void onStart() {
        // Entry is reported before the base onStart, and exit before the base onStop, under the
        // same page key.
        AnalystManager.validatePageEntry(this, "jipiao.flightstatus.flightlist");
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        AnalystManager.validatePageExit(this, "jipiao.flightstatus.flightlist");
        super.onStop();
    }
    
}
