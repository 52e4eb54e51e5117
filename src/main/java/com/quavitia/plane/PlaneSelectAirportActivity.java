/*
 * Airport picker: optional "select_airport" and "find_airport" extras are wrapped as
 * PlaneAirport2Select and given to an AirportListAdapter backed by PlaneAirportModel. Touching a
 * letter in the side index view scrolls the list to that letter's section and shows the letter in
 * an overlay button. On touch-up the overlay fades out after 500 ms, and the shared timer field
 * links the two touch listeners. Tapping a selectable row updates a usage count in the background
 * and returns the airport to the caller.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneAirportModel;
import com.quavitia.plane.adapter.AirportListAdapter;
import com.quavitia.plane.view.PlaneCitiesTouchSelectView;
import com.quavitia.plane.view.PlaneCitiesTouchSelectView.TouchSelectListener;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.plane2.bean.PlaneAirport2Select;
import com.quavitia.dalritec.plane.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlaneSelectAirportActivity extends BaseActivity {
	
	private KxTitleView titleView;
	private ListView listView;
	private PlaneCitiesTouchSelectView citiesView;

	private Timer timer;
	private AirportListAdapter adapter;
	
	@Override
	protected KxActModel createActModel() {
		return new PlaneAirportModel(application);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_plane_select_airport);
		
		Intent intent = getIntent();
		// Both extras are optional. A missing one leaves its PlaneAirport2Select null, so nothing
		// is preselected or no find-airport entry is passed to the adapter.
		PlaneAirport2 sa = com.quavitia.model.plane.bean.Airport.airportExtra(intent, "select_airport");
		PlaneAirport2Select selectedAirport = null;
		if (sa != null) {
			selectedAirport = new PlaneAirport2Select(sa);
		}
		PlaneAirport2 fa = com.quavitia.model.plane.bean.Airport.airportExtra(intent, "find_airport");
		PlaneAirport2Select findAirport = null;
		if (fa != null) {
			findAirport = new PlaneAirport2Select(fa);
		}
		
		PlaneAirportModel model = ((PlaneAirportModel)getActModel());
		adapter = new AirportListAdapter(this, model, findAirport);
		adapter.setSelectedAirport(selectedAirport);
		
		titleView = (KxTitleView)findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle("选择机场");
		titleView.setLeftButtonOnClickListener(backListener);
		
		listView = (ListView)findViewById(R.id.mResultList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		citiesView = (PlaneCitiesTouchSelectView)findViewById(R.id.touch_select);
		citiesView.setTouchSelectListener(touchSelectListener);
		citiesView.setTouchUpListener(touchUpListener);
		// The side index shows the letters the adapter reports for its own sections.
		citiesView.setChars(adapter.getIndexLetters());
	}
	
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * A null row or a title row is ignored and the activity stays open. Any other row is stored on
	 * the model and returned.
	 */
	private void finishWithSelection(PlaneAirport2Select sa) {
		if (sa == null || sa.isTitle() == true) {
			return;
		}
		((PlaneAirportModel)getActModel()).setSelectedAirport(sa);	// 改变选择的机场
		Intent backIntent = new Intent();
		backIntent.putExtra("data", sa.getAirport());
		// The result code is 1000, not RESULT_OK, so callers must check for 1000. The airport is
		// returned in the "data" extra.
		setResult(1000, backIntent);
		finish();		
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final PlaneAirport2Select select = adapter.getAirport(position);
			// A row flagged as the find airport does nothing when clicked.
			if (select.isFindAirport == false) {
				// The count update runs on its own thread, with init and close around it.
				// finishWithSelection is called straight away without waiting for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						PlaneAirportModel m = ((PlaneAirportModel)getActModel());
						m.init();
						m.increaseCityCount(select.getCode());
						m.close();
					}
				}).start();
				
				finishWithSelection(select);
			}
		}
    };
    
    private TouchSelectListener touchSelectListener = new TouchSelectListener() {
		public void onSelected(String str) {
			// The list scrolls only when positionOf gives an index between 0 and getCount() - 1.
			// Any other value leaves the list where it is.
			int index = adapter.positionOf(str);
			if (index >= 0 && index < adapter.getCount()) {
				listView.setSelection(index);
			}
			// The overlay shows only the first character, so "AB" becomes "A".
			if (!StringUtils.isEmpty(str) && str.length() > 0) {
				str = str.substring(0, 1);
			}
			Button bg = (Button) findViewById(R.id.Button_city_select_bg);
			bg.setText(str);
			bg.setVisibility(View.VISIBLE);
			// A fade still pending from an earlier touch-up is cancelled, so the overlay stays
			// visible while the finger keeps moving.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	};
	
	private View.OnClickListener touchUpListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The task runs on the Timer's thread after 500 ms, so the view work is posted through
			// handler. The fade then lasts 1000 ms.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							AlphaAnimation alphaAnimation = new AlphaAnimation(
									1, 0);
							alphaAnimation.setDuration(1000);
							Button bg = (Button) findViewById(R.id.Button_city_select_bg);
							bg.startAnimation(alphaAnimation);
							bg.setVisibility(View.GONE);
							// The finished timer is cleared so the next onSelected has nothing
							// stale to cancel.
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
						}
					});
				}
			}, 500);
		}
	};
	
}
