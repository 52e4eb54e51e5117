/*
 * Shows one bus line handed in by the caller, under a title also taken from the intent, with a
 * back button that closes the screen. The three query callbacks are empty because this screen
 * makes no query.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Bus;
import android.view.View;


public class HelpBusDetailActivity extends RootNextAnimActivity {
	
	/**
	 * Set in onCreate from the "bus" Parcelable extra; every detail text view below reads a field
	 * of it.
	 */
	private Bus bus;
	
	@Override
	protected void onQueryStart(String apiCode) {
		
	}
	
	@Override
	protected void onQueryEnd(String apiCode, String result) {
		
	}
	
	@Override
	protected void onQueryError(String apiCode) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Get bus information come in */
		bus = getIntent().getParcelableExtra("bus");
		
		setContentView(R.layout.help_bus_detail);
		
		TextView title = (TextView) findViewById(R.id.help_bus_detail_title_textview);
		String intentTitle = getIntent().getStringExtra("title");
		title.setText(intentTitle);
		
		Button backButton = (Button) findViewById(R.id.help_bus_detail_back_button);
		backButton.setOnClickListener(new HelpBusDetailBackListener(this));
		
		/* Fill data to relative view */
		TextView numberTextView = (TextView) findViewById(R.id.help_bus_detail_number_textview);
		// The number view shows the line number followed by "departure-destination".
		numberTextView.setText(bus.number + "  " + bus.departure + "-" + bus.destination);
		
		// Variable names and view ids do not match the data: the runtime view shows the route, the
		// departure-time view shows departureTime, the price view shows stop and the tip view
		// shows the remark.
		TextView routeTextView = (TextView) findViewById(R.id.help_bus_detail_runtime_textview);
		routeTextView.setText(bus.route);
		
		TextView frequencyTextView = (TextView) findViewById(R.id.help_bus_detail_departure_time_textview);
		frequencyTextView.setText(bus.departureTime);
		
		TextView priceTextView = (TextView) findViewById(R.id.help_bus_detail_price_textview);
		priceTextView.setText(bus.stop);
		
		TextView tipTextView = (TextView) findViewById(R.id.help_bus_detail_tip_textview);
		tipTextView.setText(bus.remark);
	}

	private static class HelpBusDetailBackListener implements View.OnClickListener {
		private final HelpBusDetailActivity activity;

		HelpBusDetailBackListener(HelpBusDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
