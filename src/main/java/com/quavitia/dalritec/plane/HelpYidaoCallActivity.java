/*
 * Shows the pickup location and pricing of a taxi service for one airport, plus a button that
 * dials a fixed booking number. onCreate looks up the "airport_code" extra in the help database on
 * the UI thread and reads the first two strings of the result as location and price text. Each
 * text view is hidden when its string is empty, and both are hidden when fewer than two strings
 * come back. The query callbacks of the base class do nothing here.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.AirportHelpDatabase;
import unnamed.AppUtils;
import unnamed.DialPhone;

/**
 * Activity for calling a Yidao taxi. Displays location and price information.
 * 
 */
public class HelpYidaoCallActivity extends RootNextAnimActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_yidao_call_layout);

		Button backButton = (Button) this.findViewById(R.id.top_bar_back);
		backButton.setOnClickListener(new YidaoBackListener(this));

		String airportCode = this.getIntent().getStringExtra("airport_code");

		AirportHelpDatabase helpDB = AirportHelpDatabase
				.getInstance(HelpYidaoCallActivity.this);
		helpDB.open();
		ArrayList<String> yiDaoWithCode = helpDB
				.getAirportHelpTaxiWithCode(airportCode);
		helpDB.close();

		// The size check guards get(1): a result with one entry, or none, hides both views rather
		// than reading past the end.
		if (yiDaoWithCode.size() >= 2) {
			String location = yiDaoWithCode.get(0);
			String priceText = yiDaoWithCode.get(1);
			
			findViewById(R.id.yidao_text_location).setVisibility(
					AppUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
			// Visibility comes from the raw strings, and the text is still set afterwards; each is
			// shown through Html.fromHtml with a label and a line break above the value, so HTML
			// in the stored strings is rendered too.
			findViewById(R.id.yidao_text_price).setVisibility(
					AppUtils.isEmpty(priceText) ? View.GONE : View.VISIBLE);
			
			((TextView) findViewById(R.id.yidao_text_location))
					.setText(Html.fromHtml("参考位置<br />" + location));
			((TextView) findViewById(R.id.yidao_text_price))
					.setText(Html.fromHtml("计价方式<br />" + priceText));
			
		} else {
			findViewById(R.id.yidao_text_location).setVisibility(View.GONE);
			findViewById(R.id.yidao_text_price).setVisibility(View.GONE);
		}

		Button callButton = (Button) this
				.findViewById(R.id.help_yidao_call_button);
		callButton.setOnClickListener(new YidaoCallListener(this));
	}
	
	@Override
	protected void onQueryStart(String apiName) {
		
	}

	@Override
	protected void onQueryEnd(String apiName, String response) {
		
	}

	@Override
	protected void onQueryError(String apiName) {
		
	}

	private static class YidaoBackListener implements View.OnClickListener {
		private final HelpYidaoCallActivity activity;

		YidaoBackListener(HelpYidaoCallActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Calls the car service's booking line. */
	private static class YidaoCallListener implements View.OnClickListener {
		private final HelpYidaoCallActivity activity;

		YidaoCallListener(HelpYidaoCallActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The number is fixed and does not depend on the airport code passed in.
			DialPhone.dial(activity, "010-55501234");
		}
	}
}
