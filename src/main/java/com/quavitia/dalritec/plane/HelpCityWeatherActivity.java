/*
 * Shows the weather list for a city handed in by the caller, fetched with the "getTrainWeather"
 * query when the screen opens and again from the update button. onQueryStart hides that button,
 * starts the header progress bar and opens a cancellable loading dialog. onQueryEnd and
 * onQueryError undo all three, and onQueryEnd also refills the WeatherAdapter.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.view.SclProgressBar;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.CityWeatherRefreshListener;
import unnamed.HelpCityWeatherBackListener;
import unnamed.LoadingDialog;
import unnamed.Weather;
import unnamed.WeatherAdapter;
import unnamed.WeatherLoadCancelListener;
import unnamed.WeatherResponse;

public class HelpCityWeatherActivity extends RootNextAnimActivity {

	/* Dialog */
	private LoadingDialog loadingDialog;
	
	/* ListView */
	private ListView listView;
	private WeatherAdapter adapter;
	
	/* Status related element */
	private Button actionButton;
	private RelativeLayout loadingLayout;
	private SclProgressBar progressBar;
	
	/* City in action */
	private String city = "北京";
	
	/**
	 * Start a weather query for the given activity.
	 */
	public static void triggerQueryWeather(HelpCityWeatherActivity activity) {
		// A static entry point for code holding the activity to rerun queryWeather.
		activity.queryWeather();
	}
	
	public static Button getActionButton(HelpCityWeatherActivity activity) {
		return activity.actionButton;
	}
	
	public static RelativeLayout getLoadingLayout(HelpCityWeatherActivity activity) {
		return activity.loadingLayout;
	}
	
	public static SclProgressBar getProgressBar(HelpCityWeatherActivity activity) {
		return activity.progressBar;
	}
	
	/**
	 * Start query
	 */
	private void queryWeather() {
		// No query starts when AppUtils.isEmpty reports the city empty, so the loading header and
		// dialog never appear.
		if (!AppUtils.isEmpty(city))
			startQuery("getTrainWeather", "city=?", 
				new String[] { city });
	}
	
	@Override
	protected void onQueryStart(String apiCode) {
		if ("getTrainWeather".equals(apiCode)) {
			/* UI effect */
			actionButton.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			progressBar.start();
			// The dialog is made on query start, so the first load and each rerun each get their
			// own dialog; WeatherLoadCancelListener handles its cancel.
			loadingDialog = new LoadingDialog(this, "正在加载" + city + "的天气信息", new WeatherLoadCancelListener(this));
			loadingDialog.show();
		}
	}
	
	@Override
	protected void onQueryEnd(String apiCode, String result) {
		if ("getTrainWeather".equals(apiCode)) {
			listView.setSelection(0);
			actionButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			progressBar.stop();
			// The list is cleared before parsing, so a reply without code "10000" or with no
			// weathers leaves it empty.
			adapter.clear();

			WeatherResponse response = new WeatherResponse(result);
			if ("10000".equals(response.getApiCode()) && response.getWeathers().size() > 0) {
				ArrayList<Weather> weathers = response.getWeathers();
				adapter.setItems(weathers);
			}
			
			// Nulled after cancelling so that the field never holds a closed dialog.
			if (loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
		}
	}
	
	@Override
	protected void onQueryError(String apiCode) {
		if ("getTrainWeather".equals(apiCode)) {
			// An error restores the header but keeps the previous rows.
			listView.setSelection(0);
			actionButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			progressBar.stop();
			if (loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Setup view */
		setContentView(R.layout.help_city_weather);
		
		/* Title */
		TextView title = (TextView) findViewById(R.id.help_city_weather_title_textview);
		title.setText(getIntent().getStringExtra("title"));
		
		/* Back */
		Button backButton = (Button) findViewById(R.id.help_city_weather_back_button);
		backButton.setOnClickListener(new HelpCityWeatherBackListener(this));
		
		/* City name */
		city = getIntent().getStringExtra("city");
		
		/* Get UI related */
		actionButton = (Button) findViewById(R.id.help_city_weather_update_button);
		loadingLayout = (RelativeLayout) findViewById(R.id.help_city_weather_loading_layout);
		progressBar = (SclProgressBar) findViewById(R.id.help_city_weather_loading_progress_bar);
		listView = (ListView) findViewById(R.id.help_city_weather_list);
		// The adapter is attached before queryWeather runs so that onQueryEnd has a list to fill.
		adapter = new WeatherAdapter(this);
		listView.setAdapter(adapter);
		
		actionButton.setOnClickListener(new CityWeatherRefreshListener(this));
		// The "city" extra read above has already replaced the default "北京", so this queries the
		// caller's city.
		queryWeather();
	}

}
