/*
 * Offers two sort choices for a flight list and hands the pick back to the caller in the
 * "sort_type" result extra. The incoming "sort_type" decides only which icon shows the up arrow.
 * One shared listener serves both buttons and tells them apart by view id.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.content.Intent;


public class FlightListSortActivity extends RootInputAnimActivity {
	
	/**
	 * One listener instance serves both buttons, and its onClick finishes this screen, so either
	 * press ends it.
	 */
	private View.OnClickListener sortClickListener = new SortClickListener(this);
	
	@Override
	protected void onQueryStart(String queryName) {
	}

	@Override
	protected void onQueryEnd(String queryName, String response) {
	}

	@Override
	protected void onQueryError(String queryName) {
	}
	
	public void close(View v) {
		this.finish();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.flight_list_sort);
    	
		Button sortPrice = (Button)findViewById(R.id.sort_price);
		Button sortTime = (Button)findViewById(R.id.sort_time);
		
		sortPrice.setText("价格由低到高");
		sortTime.setText("起飞时间由早到晚");
		
		sortPrice.setOnClickListener(sortClickListener);
		sortTime.setOnClickListener(sortClickListener);
		
		ImageView priceIcon = (ImageView)findViewById(R.id.sort_price_icon);
		ImageView timeIcon = (ImageView)findViewById(R.id.sort_time_icon);
		
		// With no extra the mode is 0. Any nonzero value, such as the 2 the listener returns for
		// departure, moves the up arrow from the price icon to the time icon.
		int sortMode = getIntent().getIntExtra("sort_type", 0);
		
		priceIcon.setBackgroundResource(sortMode == 0 ? R.drawable.arrow_up : R.drawable.arrow_down);
		timeIcon.setBackgroundResource(sortMode != 0 ? R.drawable.arrow_up : R.drawable.arrow_down);
		
		// A screen re-created from saved state closes at once instead of rebuilding itself.
		if(savedInstanceState != null) {
			finish();
		}
    }

	/** The sort chosen goes back: 0 by fare, 2 by departure. */
	private static class SortClickListener implements View.OnClickListener {
		private final FlightListSortActivity activity;

		SortClickListener(FlightListSortActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// Any view other than the time button, including the price button, yields 0.
			data.putExtra("sort_type", v.getId() == R.id.sort_time ? 2 : 0);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}
}
