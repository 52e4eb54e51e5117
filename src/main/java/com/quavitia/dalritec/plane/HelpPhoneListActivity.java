/*
 * Shows the help phone numbers of one airport, read from the local help database, and dials the
 * number of a tapped row. onCreate reads two intent extras: "is_airline" chooses both the title
 * and which of two database queries runs, and "airport_code" is the key for that query. The query
 * runs on the UI thread between open and close, and its list goes into the adapter, which draws
 * each entry as one TextView with the name above the number. The item listener reads the phone
 * back from the same adapter by the clicked position, so a tap and its row refer to the same
 * entry.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.AirportHelpPhone;
import unnamed.AirportHelpDatabase;
import android.view.View;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import unnamed.AppUtils;
import unnamed.DialPhone;

/**
 * Activity for airport help information. Displays a list of phones with name and number.
 * 
 */
public class HelpPhoneListActivity extends RootNextAnimActivity {

	private ListView listView;
	private HelpPhoneAdapter adapter;
	/**
	 * Built when the activity object is created, before onCreate; it only keeps the activity and
	 * reads the adapter at click time, so the adapter being unset at this point does no harm.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new HelpPhoneItemListener(this);
	
	private boolean isAirline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_phone_list_layout);

		// A missing extra gives false, so the airport-phone query and the "title" extra are used.
		isAirline = getIntent().getBooleanExtra("is_airline", false);
		String airportCode = getIntent().getStringExtra("airport_code");
		
		TextView titleView = (TextView) this.findViewById(R.id.activity_title);
		String title;
		if (isAirline) {
			title = "航空公司电话";
		} else {
			title = getIntent().getStringExtra("title");
		}
		titleView.setText(title);

		Button backButton = (Button) this.findViewById(R.id.top_bar_back);
		backButton.setOnClickListener(new HelpPhoneBackListener(this));

		listView = (ListView) this.findViewById(R.id.phone_list);
		listView.setOnItemClickListener(itemClickListener);

		// Initial data query
		adapter = new HelpPhoneAdapter(this);
		// The adapter starts with an empty list, so the list shows no rows until setItems below.
		listView.setAdapter(adapter);
		
		AirportHelpDatabase helpDB = AirportHelpDatabase.getInstance(HelpPhoneListActivity.this);
		helpDB.open();
		ArrayList<AirportHelpPhone> list;
		// Both queries are keyed by the same airport code and differ only in whether airline or
		// airport phones are returned.
		if (isAirline) 	list = helpDB.getAirportHelpAirlinePhoneWithCode(airportCode);
		else {
			list = helpDB.getAirportHelpAirportPhoneWithCode(airportCode);
		}
		helpDB.close();
		adapter.setItems(list);
	}

	/**
	 * Does nothing
	 */
	@Override
	protected void onQueryStart(String apiName) {}

	/**
	 * Does nothing
	 */
	@Override
	protected void onQueryEnd(String apiName, String response) {}

	/**
	 * Does nothing
	 */
	@Override
	protected void onQueryError(String apiName) {}

	public static HelpPhoneAdapter getAdapter(HelpPhoneListActivity activity) {
		return activity.adapter;
	}

	private static class HelpPhoneBackListener implements View.OnClickListener {
		private final HelpPhoneListActivity activity;

		HelpPhoneBackListener(HelpPhoneListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The numbers: what each is, and the number. */
	private static class HelpPhoneAdapter extends BaseAdapter {
		private final Context context;
		private ArrayList<AirportHelpPhone> items = new ArrayList<AirportHelpPhone>();

		HelpPhoneAdapter(Context context) {
			this.context = context;
		}

		void setItems(ArrayList<AirportHelpPhone> items) {
			// A null result becomes an empty list, so getCount and getView never see a null list
			// and the screen shows no rows.
			this.items = items == null ? new ArrayList<AirportHelpPhone>() : items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AirportHelpPhone getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only if it is a TextView; padding of 12 dp is set on every
			// call, so new and reused rows look the same.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = AppUtils.dp2px(context, 12);
			row.setPadding(pad, pad, pad, pad);
			AirportHelpPhone phone = items.get(position);
			row.setText(phone.name + "\n" + phone.phone);
			return row;
		}
	}

	/** A number is dialled. */
	private static class HelpPhoneItemListener implements AdapterView.OnItemClickListener {
		private final HelpPhoneListActivity activity;

		HelpPhoneItemListener(HelpPhoneListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position indexes the adapter directly, which works because getItemId
			// returns the position and the list view adds no header rows here.
			DialPhone.dial(activity, activity.adapter.getItem(position).phone);
		}
	}
}
