package com.quavitia.dalritec.plane;

import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.FlightStatus;

import java.util.ArrayList;

import unnamed.ListBackClickListener;
import unnamed.StatusItemClickListener;
import unnamed.StatusListAdapter;
import unnamed.StatusUpdateReceiver;

/**
 * Lists the statuses passed in "status_list". It listens for UPDATE_STATUS_BROADCAST, which
 * FlightStatusDetailActivity sends after a successful follow or unfollow.
 */
public class FlightStatusListActivity extends RootNextAnimActivity {
	
	private TextView titleView;
	
	private ArrayList<FlightStatus> statusList;
	
	private ListView listView;
	private StatusListAdapter adapter;
	
	private StatusUpdateReceiver statusUpdateReceiver;
	
	private AdapterView.OnItemClickListener itemClickListener = new StatusItemClickListener(this);
	
	// Accessor used by the listener and receiver classes.
	public static StatusListAdapter getStatusAdapter(FlightStatusListActivity activity) {
		return activity.adapter;
	}
	
	@Override
	protected void onQueryStart(String queryName) {
	}

	@Override
	protected void onQueryEnd(String queryName, String response) {
	}

	@Override
	protected void onQueryError(String queryName) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered in onCreate and unregistered in onDestroy; these must stay paired or the
		// receiver leaks or the unregister fails.
		statusUpdateReceiver = new StatusUpdateReceiver(this, null);
		IntentFilter filter = new IntentFilter("UPDATE_STATUS_BROADCAST");
		registerReceiver(statusUpdateReceiver, filter);
		
		// Read before the layout is set. The list goes to the adapter as is, so a missing extra
		// gives it null.
		statusList = getIntent().getParcelableArrayListExtra("status_list");
		
		setContentView(R.layout.flight_status_list);
		
		titleView = (TextView)findViewById(R.id.flight_status_title);
		titleView.setText(getIntent().getStringExtra("title"));
		
		TextView dateView = (TextView)findViewById(R.id.flight_status_list_date);
		dateView.setText(getIntent().getStringExtra("date"));
		
		listView = (ListView)findViewById(R.id.flight_status_list);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new StatusListAdapter(this);
		listView.setAdapter(adapter);
		
		adapter.setItems(statusList);
		
		Button back = (Button)findViewById(R.id.status_back_btn);
		back.setOnClickListener(new ListBackClickListener(this));
		
		// A recreated instance closes itself at once instead of restoring its state.
		if(savedInstanceState != null) {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(statusUpdateReceiver);
	}
}
