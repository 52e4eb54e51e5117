package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.AirportHelpPhone;
import unnamed.AirportHelpDatabase;
import unnamed.HelpPhoneAdapter;
import unnamed.HelpPhoneBackListener;
import unnamed.HelpPhoneItemListener;

/**
 * Activity for airport help information. Displays a list of phones with name and number.
 * 
 */
public class HelpPhoneListActivity extends RootNextAnimActivity {

	private ListView listView;
	private HelpPhoneAdapter adapter;
	/**
	 * The listener is built at field initialization, so it holds this activity before onCreate
	 * runs.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new HelpPhoneItemListener(this);
	
	private boolean isAirline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_phone_list_layout);

		// This one flag picks both the title and which database query fills the list. A missing
		// extra means airport phones.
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
		// The adapter is attached empty first. The items arrive at the setItems call below, after
		// the database is closed.
		listView.setAdapter(adapter);
		
		AirportHelpDatabase helpDB = AirportHelpDatabase.getInstance(HelpPhoneListActivity.this);
		helpDB.open();
		ArrayList<AirportHelpPhone> list;
		if (isAirline) 	list = helpDB.getAirportHelpAirlinePhoneWithCode(airportCode);
		else {
			list = helpDB.getAirportHelpAirportPhoneWithCode(airportCode);
		}
		// The returned ArrayList is already filled, so the database can close before the adapter
		// gets it.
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

	/**
	 * This static accessor lets the separate listener classes reach the adapter.
	 */
	public static HelpPhoneAdapter getAdapter(HelpPhoneListActivity activity) {
		return activity.adapter;
	}
}
