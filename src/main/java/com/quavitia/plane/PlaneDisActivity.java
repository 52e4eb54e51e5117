/*
 * Lists discounted flights for a departure and arrival city, backed by PlaneCheapFlightsModel.
 * onCreate builds three arrow bitmaps, binds the city picker, list and two sort buttons, then
 * after super.onCreate seeds the cities and starts a search. Results come back in onDataLoaded,
 * which refreshes the city labels, the adapter, the empty-result tip and the sort arrows. Sort
 * clicks call a sort method on the model chosen by its current sort type. Tapping a flight opens
 * PlaneFlightListActivity with two PlaneCity2 extras and the date. Page analytics are reported
 * from onStart, onStop and the click handlers.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.util.AppUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.PlaneCheapFlightsModel;
import com.quavitia.model.plane.bean.FlightSegment;
import com.quavitia.plane.adapter.DiscountAdapter;
import com.quavitia.plane.view.PlaneCitiesInputMiniView;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

public class PlaneDisActivity extends BaseActivity implements View.OnClickListener {

	private TextView noTipText;
	private KxTitleView titleView;
	private PlaneCitiesInputMiniView citiesInputView;
	private ListView flightListView;
	private DiscountAdapter flightAdapter;
	private Button sortPriceButton;
	private Button sortDateButton;
	/**
	 * The three 20dp arrow images are drawn once in onCreate and reused whenever updateSortArrows
	 * rebuilds the button labels.
	 */
	private Bitmap defaultArrowBitmap;
	private Bitmap ascArrowBitmap;
	private Bitmap descArrowBitmap;
	private LinearLayout noTipLayout;

	@Override
	protected KxActModel createPresenter() {
		return new PlaneCheapFlightsModel(application);
	}

	@Override
	protected void onStart() {
		// The page name given here must match the one in onStop so the page start and end events
		// pair up.
		MobclickAgent.onPageStart("sale_access_count");
		AnalystManager.validatePageEntry(this, "jipiao.bookflight.onsale");
		super.onStart();
	}

	@Override
	protected void onStop() {
		MobclickAgent.onPageEnd("sale_access_count");
		AnalystManager.validatePageExit(this, "jipiao.bookflight.onsale");
		super.onStop();
	}

	@Override
	public void onDataLoaded(KxActModel p) {
		super.onDataLoaded(p);
		PlaneCheapFlightsModel model = (PlaneCheapFlightsModel) p;

		// The city labels are refreshed from the model on every load, so the picker always shows
		// the cities the list was searched for.
		String departCity = model.getDepartCity();
		String arriveCity = model.getArriveCity();
		setCities(departCity, arriveCity);

		flightAdapter.setDiscounts(model.getFlights());

		// A non-empty error message from the model shows the tip layout; a null or empty one
		// clears the text and hides the tip.
		if (model.getErrorMsg() != null && !model.getErrorMsg().equals("")) {
			noTipText.setText(model.getErrorMsg());
			noTipLayout.setVisibility(View.VISIBLE);
		} else {
			noTipText.setText("");
			noTipLayout.setVisibility(View.GONE);
		}
		// The arrows are redrawn here, after the data arrives, and not in onClick, so they follow
		// the model's sort type.
		updateSortArrows();

	}

	private AdapterView.OnItemClickListener flightItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Each list row is read back as a FlightSegment through the adapter at the tapped
			// position.
			FlightSegment flightSegment = (FlightSegment) parent.getItemAtPosition(position);

			Intent intent = new Intent(PlaneDisActivity.this, PlaneFlightListActivity.class);
			PlaneCity2 arriveCity = new PlaneCity2();
			PlaneCity2 departCity = new PlaneCity2();
			arriveCity.setNameThenQueryCode(flightSegment.getCabin());
			departCity.setNameThenQueryCode(flightSegment.getCarrier());
			intent.putExtra("depart", departCity);
			intent.putExtra("arrive", arriveCity);
			// The segment's date is forwarded under "date" with the two PlaneCity2 extras.
			intent.putExtra("date", flightSegment.getDate());
			startActivity(intent);

			AnalystManager.trackPage("jipiao.bookflight.onsale", "click_flightsearch");
			MobclickAgent.onEvent(PlaneDisActivity.this, "sale_flight_click");
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener departClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PlaneDisActivity.this, PlaneSelectCityActivity.class);
			intent.putExtra("title", "选择出发城市");
			// The departure and arrival pickers differ in their title, their result_tag value, the
			// current city sent as select_city, and the isBUXIAN flag, which only the arrival
			// picker sets.
			intent.putExtra("result_tag", 5);
			intent.putExtra("select_city", citiesInputView.getDepart());
			intent.putExtra("PlaneSelectCityActModel.PARAMS_SHOW_NONE", false);
			startActivity(intent);

			AnalystManager.trackPage("jipiao.bookflight.onsale", "click_fromcity");
		}
	};

	private View.OnClickListener arriveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PlaneDisActivity.this, PlaneSelectCityActivity.class);
			intent.putExtra("title", "选择到达城市");
			intent.putExtra("result_tag", 6);
			intent.putExtra("select_city", citiesInputView.getArrive());
			intent.putExtra("isBUXIAN", true);
			intent.putExtra("PlaneSelectCityActModel.PARAMS_SHOW_NONE", false);
			startActivity(intent);

			AnalystManager.trackPage("jipiao.bookflight.onsale", "click_tocity");
		}
	};

	private View.OnClickListener swapClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PlaneCheapFlightsModel model = (PlaneCheapFlightsModel) getActModel();
			// Reads the picker's current depart and arrive values into the model and runs a new
			// search with them.
			model.setCities(citiesInputView.getDepart(), citiesInputView.getArrive());
			model.searchFlights();

			AnalystManager.trackPage("jipiao.bookflight.onsale", "click_exchangecity");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_plane_dis);

		// The three source images are each centred on a square canvas of the same size, so every
		// arrow takes the same space in the button text.
		Bitmap arrowupBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrowup01);
		Bitmap arrowup2Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrowup02);
		Bitmap arrowdown2Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrowdown02);
		// For example, at a density of 3 the 20dp size becomes 60 pixels square.
		int size = AppUtils.dpToPx(this, 20.0F);
		defaultArrowBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		ascArrowBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		descArrowBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas defaultCanvas = new Canvas(defaultArrowBitmap);
		Canvas ascCanvas = new Canvas(ascArrowBitmap);
		Canvas descCanvas = new Canvas(descArrowBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.TRANSPARENT);
		defaultCanvas.drawRect(0, 0, size, size, paint);
		// The offset centres the arrow with integer division: on a 60px canvas a 30px arrow is
		// drawn at 15, and a 31px arrow at 14.
		defaultCanvas.drawBitmap(arrowupBitmap, (size - arrowupBitmap.getWidth()) / 2, (size - arrowupBitmap.getHeight()) / 2, null);
		ascCanvas.drawRect(0, 0, size, size, paint);
		ascCanvas.drawBitmap(arrowup2Bitmap, (size - arrowup2Bitmap.getWidth()) / 2, (size - arrowup2Bitmap.getHeight()) / 2, null);
		descCanvas.drawRect(0, 0, size, size, paint);
		descCanvas.drawBitmap(arrowdown2Bitmap, (size - arrowdown2Bitmap.getWidth()) / 2, (size - arrowdown2Bitmap.getHeight()) / 2, null);

		// Views are looked up before super.onCreate; the model is fetched only after that call.
		noTipText = (TextView) findViewById(R.id.no_tip);
		noTipLayout = (LinearLayout) findViewById(R.id.no_tip_root);

		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(0xffffffff);
		titleView.setTitle("特价机票");
		titleView.setLeftButtonOnClickListener(backClickListener);

		citiesInputView = (PlaneCitiesInputMiniView) findViewById(R.id.input_cities);
		citiesInputView.setDepartClickListener(departClickListener);
		citiesInputView.setArriveClickListener(arriveClickListener);
		citiesInputView.setOnSwapClickListener(swapClickListener);

		flightListView = (ListView) findViewById(R.id.ListViewResultList);
		flightAdapter = new DiscountAdapter(this);
		flightListView.setAdapter(flightAdapter);
		flightListView.setOnItemClickListener(flightItemClickListener);

		sortPriceButton = (Button) findViewById(R.id.mSortPriceBtn);
		sortDateButton = (Button) findViewById(R.id.sort_date);

		sortPriceButton.setOnClickListener(this);
		sortDateButton.setOnClickListener(this);

		super.onCreate(savedInstanceState);
		PlaneCheapFlightsModel model = (PlaneCheapFlightsModel) getActModel();

		// The search starts from "北京" and "不限"; the values returned by the view's setDepart and
		// setArrive are what reach the model.
		model.setCities(citiesInputView.setDepart("北京"), citiesInputView.setArrive("不限"));
		// Any stored error is cleared before the first search.
		model.clearError();
		model.searchFlights();

	}

	// 设置城市值
	public void setCities(String departCity, String arriveCity) {
		citiesInputView.setDepart(departCity);
		citiesInputView.setArrive(arriveCity);
	}

	@Override
	protected View createLoadingView() {
		PlaneLoadView loadView = new PlaneLoadView(this, "正在加载中");
		loadView.setCloseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((PlaneCheapFlightsModel) getActModel()).cancelSearch();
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

	@Override
	public void onClick(View v) {
		// Each sort button works as a toggle. The model's current sort type decides whether the
		// ascending or the descending variant is called.
		switch (v.getId()) {
		case R.id.mSortPriceBtn:
			PlaneCheapFlightsModel model = (PlaneCheapFlightsModel) getActModel();
			// sort types: 0 default, 1/2 by price, 3/4 by time
			switch (model.getSortType()) {
			// Price is sorted descending only when the current type is 1. From 0, 2, 3 or 4 it
			// starts over with ascending.
			case 0:
			case 2:
			case 3:
			case 4:
				model.sortByFareAsc();
				break;
			case 1:
				model.sortByFareDesc();
				break;
			// Any other type value leaves the order unchanged, but the click is still reported to
			// analytics.
			default:
			}

			AnalystManager.trackPage("jipiao.bookflight.onsale", "sort_byprice");
			MobclickAgent.onEvent(this, "sale_sort_price");
			break;
		case R.id.sort_date:
			PlaneCheapFlightsModel model1 = (PlaneCheapFlightsModel) getActModel();
			// Time is sorted descending only when the current type is 3. From 0, 1, 2 or 4 it
			// sorts ascending.
			switch (model1.getSortType()) {
			case 0:
			case 1:
			case 2:
			case 4:
				model1.sortByTimeAsc();
				break;
			case 3:
				model1.sortByTimeDesc();
				break;
			default:
			}

			AnalystManager.trackPage("jipiao.bookflight.onsale", "sort_bydate");
			MobclickAgent.onEvent(this, "sale_sort_time");
			break;
		}

	}

	/**
	 * Maps the sort type to a pair of arrow images: 1 and 2 put the up or down arrow on the price
	 * button, 3 and 4 put them on the time button, and 0 shows the default arrow on both. Any
	 * other value leaves both labels as they are.
	 */
	private void updateSortArrows() {
		PlaneCheapFlightsModel model = (PlaneCheapFlightsModel) getActModel();
		switch (model.getSortType()) {
		case 0:
			// The img tag's source is ignored: the ImageGetter always returns the chosen bitmap,
			// so each label is the text followed by one arrow.
			sortPriceButton.setText(Html.fromHtml("价格<img src='grade' /> ", new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					// Bounds must be set, or the inline image has no size in the rendered text;
					// here they match the 20dp square bitmap.
					BitmapDrawable drawable = new BitmapDrawable(defaultArrowBitmap);
					drawable.setBounds(0, 0, defaultArrowBitmap.getWidth(), defaultArrowBitmap.getHeight());
					return drawable;
				}
			}, null));
			sortDateButton.setText(Html.fromHtml("时间<img src='grade' /> ", new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					BitmapDrawable drawable = new BitmapDrawable(defaultArrowBitmap);
					drawable.setBounds(0, 0, defaultArrowBitmap.getWidth(), defaultArrowBitmap.getHeight());
					return drawable;
				}
			}, null));
			break;
		case 1:
			// Type 1 shows the up arrow on price and the default arrow on time.
			sortPriceButton.setText(Html.fromHtml("价格<img src='grade' /> ", new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					BitmapDrawable drawable = new BitmapDrawable(ascArrowBitmap);
					drawable.setBounds(0, 0, ascArrowBitmap.getWidth(), ascArrowBitmap.getHeight());
					return drawable;
				}
			}, null));
			sortDateButton.setText(Html.fromHtml("时间<img src='grade' /> ", new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					BitmapDrawable drawable = new BitmapDrawable(defaultArrowBitmap);
					drawable.setBounds(0, 0, defaultArrowBitmap.getWidth(), defaultArrowBitmap.getHeight());
					return drawable;
				}
			}, null));
			break;
		case 2:
			// Type 2 shows the down arrow on price and the default arrow on time.
			sortPriceButton.setText(Html.fromHtml("价格<img src='grade' /> ", new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					BitmapDrawable drawable = new BitmapDrawable(descArrowBitmap);
					drawable.setBounds(0, 0, descArrowBitmap.getWidth(), descArrowBitmap.getHeight());
					return drawable;
				}
			}, null));
			sortDateButton.setText(Html.fromHtml("时间<img src='grade' /> ", new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					BitmapDrawable drawable = new BitmapDrawable(defaultArrowBitmap);
					drawable.setBounds(0, 0, defaultArrowBitmap.getWidth(), defaultArrowBitmap.getHeight());
					return drawable;
				}
			}, null));
			break;
		case 3:
			// Type 3 shows the up arrow on time and the default arrow on price.
			sortPriceButton.setText(Html.fromHtml("价格<img src='grade' /> ", new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					BitmapDrawable drawable = new BitmapDrawable(defaultArrowBitmap);
					drawable.setBounds(0, 0, defaultArrowBitmap.getWidth(), defaultArrowBitmap.getHeight());
					return drawable;
				}
			}, null));
			sortDateButton.setText(Html.fromHtml("时间<img src='grade' /> ", new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					BitmapDrawable drawable = new BitmapDrawable(ascArrowBitmap);
					drawable.setBounds(0, 0, ascArrowBitmap.getWidth(), ascArrowBitmap.getHeight());
					return drawable;
				}
			}, null));
			break;
		case 4:
			// Type 4 shows the down arrow on time and the default arrow on price.
			sortPriceButton.setText(Html.fromHtml("价格<img src='grade' /> ", new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					BitmapDrawable drawable = new BitmapDrawable(defaultArrowBitmap);
					drawable.setBounds(0, 0, defaultArrowBitmap.getWidth(), defaultArrowBitmap.getHeight());
					return drawable;
				}
			}, null));
			sortDateButton.setText(Html.fromHtml("时间<img src='grade' /> ", new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					BitmapDrawable drawable = new BitmapDrawable(descArrowBitmap);
					drawable.setBounds(0, 0, descArrowBitmap.getWidth(), descArrowBitmap.getHeight());
					return drawable;
				}
			}, null));
			break;
		}
	}
}
