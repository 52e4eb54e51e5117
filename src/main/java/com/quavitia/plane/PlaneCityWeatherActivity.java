/*
 * Shows a weather list for the city named by the "city" intent extra. onCreate titles the screen
 * with that name, attaches a CityWeatherAdapter, and after super.onCreate gives the city to
 * CityWeatherModel and calls requestWeather. The refresh button repeats that request, and results
 * arrive in onDataLoaded, which hands model.getWeathers() to the adapter. The loading view's close
 * button cancels the request and leaves the screen.
 */
package com.quavitia.plane;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.CityWeatherModel;
import com.quavitia.plane.adapter.CityWeatherAdapter;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.dalritec.plane.R;

public class PlaneCityWeatherActivity extends BaseActivity {

	private KxTitleView titleView;
	private ListView listView;
	private CityWeatherAdapter cityWeatherAdapter;

	@Override
	protected KxActModel createPresenter() {
		return new CityWeatherModel(application);
	}

	/**
	 * This initial value is overwritten in onCreate by the intent extra.
	 */
	private String cityName = "北京";

	@Override
	public void onDataLoaded(KxActModel p) {
		super.onDataLoaded(p);
		CityWeatherModel model = (CityWeatherModel) p;

		// The guard skips the update if data arrives before onCreate has created the adapter.
		if (cityWeatherAdapter != null) {
			cityWeatherAdapter.setWeathers(model.getWeathers());
		}
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((CityWeatherModel) getActModel()).requestWeather();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_plane_city_weather);

		// getStringExtra returns null when the extra is absent, and that null replaces the initial
		// value.
		cityName = getIntent().getStringExtra("city");

		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(0xffffffff);
		titleView.setTitle(cityName + "的天气情况");
		titleView.setLeftButtonOnClickListener(backClickListener);
		// The spaces around the label widen the button's text area.
		titleView.setRightButton2Text("  刷新  ");
		titleView.setRightButton2TextSize(15);
		titleView.setRightButton2TextColor(0xffffffff);
		titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
		titleView.setRightButton2OnClickListener(refreshClickListener);

		listView = (ListView) findViewById(R.id.ListViewResultList);
		cityWeatherAdapter = new CityWeatherAdapter(this);
		listView.setAdapter(cityWeatherAdapter);

		super.onCreate(savedInstanceState);

		CityWeatherModel model = (CityWeatherModel) getActModel();
		// The city must be set before requestWeather, which takes it from the model.
		model.setCity(cityName);
		model.requestWeather();
	}

	@Override
	protected View createLoadingView() {
		PlaneLoadView loadView = new PlaneLoadView(this, "正在加载中");
		loadView.setCloseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CityWeatherModel) getActModel()).cancelWeather();
				hideLoadingView();
				finish();
			}
		});
		return loadView;
	}

	@Override
	public void onRequestError(String errorMsg) {
		super.onRequestError(errorMsg);
		handleLoadError();
	}

	@Override
	public void onQueryFinished(QueryResponse resp) {
		super.onQueryFinished(resp);
		hideLoadingView();
	}
}
