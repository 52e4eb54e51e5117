/*
 * Lists flight statuses passed in the intent and opens the detail screen for a tapped flight. The
 * rows live in a private adapter. A receiver registered for "UPDATE_STATUS_BROADCAST" applies
 * follow changes sent by the detail screen, so the rows stay current as long as this activity
 * exists.
 */
package com.quavitia.dalritec.plane;

import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.FlightStatus;

import java.util.ArrayList;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import unnamed.AppUtils;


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
		
		// Registered in onCreate and removed in onDestroy. The detail screen's follow and unfollow
		// handlers are the senders of this action.
		statusUpdateReceiver =new StatusUpdateReceiver(this);
		IntentFilter filter = new IntentFilter("UPDATE_STATUS_BROADCAST");
		registerReceiver(statusUpdateReceiver, filter);
		
		// A missing "status_list" extra gives null, which setItems turns into an empty list.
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
		
		// A screen re-created from saved state closes at once instead of restoring its list.
		if(savedInstanceState != null) {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(statusUpdateReceiver);
	}

	private static class ListBackClickListener implements View.OnClickListener {
		private final FlightStatusListActivity activity;

		ListBackClickListener(FlightStatusListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** A flight opens its status detail. */
	private static class StatusItemClickListener implements AdapterView.OnItemClickListener {
		private final FlightStatusListActivity activity;

		StatusItemClickListener(FlightStatusListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FlightStatus status = activity.adapter.getItem(position);
			Intent intent = new Intent(activity, FlightStatusDetailActivity.class);
			intent.putExtra("title", status.flightNo + "航班状态");
			// Passing the parcel makes the detail screen show this status at once, without a
			// query.
			intent.putExtra("hangbanstatus", status);
			activity.startNextActivity(intent);
		}
	}

	/** The statuses: number and airline, route, times and the status word in its colour. */
	private static class StatusListAdapter extends BaseAdapter {
		private final Context context;
		private ArrayList<FlightStatus> items = new ArrayList<FlightStatus>();

		StatusListAdapter(Context context) {
			this.context = context;
		}

		void setItems(ArrayList<FlightStatus> items) {
			// Null becomes a new empty list so getCount always works. A non-null list is kept by
			// reference, so updateFollowed changes the same objects the activity holds in
			// statusList.
			this.items = items == null ? new ArrayList<FlightStatus>() : items;
			notifyDataSetChanged();
		}

		/** A follow or unfollow made on the detail screen. */
		void updateFollowed(String fn, boolean followed, String sid) {
			// Every row whose flight number equals fn is updated, not only the first.
			for (FlightStatus status : items) {
				if (status.flightNo.equals(fn)) {
					status.followed = followed;
					// An empty sid keeps the stored one, so an unfollow answered without a sid
					// leaves the old sid in place.
					if (!AppUtils.isEmpty(sid)) {
						status.sid = sid;
					}
				}
			}
			// Redraws the rows so the follow mark appears or disappears.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public FlightStatus getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews built in code. A recycled view is reused only when it is a
			// TextView.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = AppUtils.dp2px(context, 12);
			row.setPadding(pad, pad, pad, pad);
			FlightStatus s = items.get(position);
			// The first line holds the flight number, airline and, if followed, a follow mark. The
			// second holds departure city and planned time, arrival city and planned time, then
			// the status word. The whole row takes the status colour.
			row.setText(s.flightNo + " " + s.airline + (s.followed ? "  已关注" : "") + "\n" + s.departCity + " "
					+ s.plannedDepartTime + " - " + s.arriveCity + " " + s.plannedArriveTime + "    "
					+ AppUtils.checkHangbanStatus(s.status));
			row.setTextColor(AppUtils.getHangbanStatusColor(s.status));
			return row;
		}
	}

	/** Follows changed on the detail screen: the list marks them. */
	private static class StatusUpdateReceiver extends BroadcastReceiver {
		private final FlightStatusListActivity activity;

		StatusUpdateReceiver(FlightStatusListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the flight-number extra passes null, which equals no flight
			// number, so no row changes but the list still redraws.
			activity.adapter.updateFollowed(intent.getStringExtra("UPDATE_STATUS_BROADCAST_FN"),
					intent.getBooleanExtra("UPDATE_STATUS_BROADCAST_FOLLOWED", false),
					intent.getStringExtra("UPDATE_STATUS_BROADCAST_SID"));
		}
	}
}
