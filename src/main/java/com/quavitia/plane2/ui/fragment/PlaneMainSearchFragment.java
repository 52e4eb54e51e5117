/*
 * Drives the flight search home screen: city and date inputs, a single or round-trip mode switch,
 * bottom banners, a promotion notice and usage tracking. initData first fills the inputs, either
 * from launch extras written by createSingleSearchIntent or createRoundSearchIntent or from the
 * cached last search, and then wires the listeners. City and single-date pickers run as activities
 * whose answers return through onActivityResult under request codes 1000 and 2000. Round-trip
 * dates go through the shared PlaneRoundDateSelector and its registered callback. The search
 * button and the title button both show the same notice dialog.
 */
package com.quavitia.plane2.ui.fragment;

import android.app.AlertDialog;
import net.duohuo.dhroid.ioc.ann.InjectView;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.bean.BannerImage;
import com.quavitia.plane.PlaneSelectCityActivity;
import com.quavitia.plane.PlaneSelectDateActivity;
import com.quavitia.plane.PlaneWebViewActivity;
import com.quavitia.plane.view.PlaneBannersView;
import com.quavitia.plane.view.PlaneBannersView.OnBannerItemClickListener;
import com.quavitia.plane.view.PlaneDateInputView;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.PlaneSelectedDate;
import com.quavitia.plane2.controller.FavourNotificationController;
import com.quavitia.plane2.controller.FavourNotificationController.FavourNotificationListener;
import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.controller.SpCacheController.SearchFlightCallback;
import com.quavitia.plane2.ui.activity.PlaneMainActivity;
import com.quavitia.plane2.ui.activity.round.dateselector.PlaneRoundDateSelector;
import com.quavitia.plane2.ui.activity.round.dateselector.PlaneRoundDateSelector.DateSelectListener;
import com.quavitia.plane2.ui.activity.view.FavourNotifyView;
import com.quavitia.plane2.ui.activity.view.PlaneCitiesInputView;
import com.quavitia.plane2.ui.activity.view.PlaneSafeTipsView;
import com.quavitia.plane2.ui.view.PlaneRoundDateInputView;
import com.quavitia.plane2.utils.ActionBarUtils;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class PlaneMainSearchFragment extends BaseFragment implements OnClickListener {

	@InjectView(id = R.id.search_button)
	private Button searchButton;
	
	@InjectView(id = R.id.safeTipsBtn)
	private PlaneSafeTipsView safeTipsView;

	@InjectView(id = R.id.mTileRoot)
	private KxTitleView titleView;

	//滑动检测
	private SwipeTracker slideDetector;

	@InjectView(id = R.id.mScrollView)
	private ScrollView scrollView;

	//推广通知
	@InjectView(id = R.id.mypromo_notify)
	private FavourNotifyView notifyView;

	@InjectView(id = R.id.banner)
	private PlaneBannersView bannerView;

	@InjectView(id = R.id.search_mode_select)
	private RadioGroup searchModeGroup;

	@InjectView(id = R.id.input_cities)
	private PlaneCitiesInputView cityInputView;

	@InjectView(id = R.id.input_date)
	private PlaneDateInputView dateInputView;

	@InjectView(id = R.id.input_round_date)
	private PlaneRoundDateInputView roundDateInputView;

	private ArrayList<BannerImage> bannerList = new ArrayList<BannerImage>();

	/**
	 * Shared instance from getInstance. initData registers roundDateSelectListener on it, so
	 * round-trip selections made through it come back to this fragment.
	 */
	private PlaneRoundDateSelector roundDateSelector = PlaneRoundDateSelector.getInstance();

	/**
	 * Page key used by every trackPage call in this fragment and handed to the safety tips view.
	 */
	String pageName = "m.jipiao.homepage";


	@Override
	public void initContent(Bundle savedInstanceState) {
		setLayoutResId(R.layout.fragment_plane_main_search);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		initTitleBar();
		// Touches are only observed for swipe tracking. Returning false leaves them to the
		// ScrollView, so scrolling still works.
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleSlide(event);
				return false;
			}
		});
		// 初始化搜索页面
		Intent intent = getActivity().getIntent();
		//从其他页面回退时
		if (intent.getIntExtra(PlaneMainActivity.EXTRA_MODE, 0) == PlaneMainActivity.MODE_BOOK) {
			// In the MODE_BOOK branch, extras from createSingleSearchIntent or
			// createRoundSearchIntent restore the whole form. search_mode defaults to 1, which
			// setSearchMode treats as single trip.
			int searchMode = intent.getIntExtra("search_mode", 1);
			String departStr = intent.getStringExtra("depart_back");
			String arriveStr = intent.getStringExtra("arrive_back");
			String departDate = intent.getStringExtra("depart_date_back");
			String arriveDate = intent.getStringExtra("arrive_date_back");

			PlaneCity2 depart = new PlaneCity2();
			PlaneCity2 arrive = new PlaneCity2();
			depart.setNameThenQueryCode(departStr);
			arrive.setNameThenQueryCode(arriveStr);

			cityInputView.setDepart(depart);
			cityInputView.setArrive(arrive);
			dateInputView.setDateByString(departDate);
			roundDateInputView.setDepartDateByString(departDate);
			roundDateInputView.setArriveDateByString(arriveDate);
			setSearchMode(searchMode);

			// Removing the mode extra means a later initData on the same activity intent takes the
			// cached-search branch instead of restoring these values again.
			intent.removeExtra(PlaneMainActivity.EXTRA_MODE);
		} else {
			// Otherwise the last cached search fills both cities and puts the same departure date
			// into the single input and the round-trip input.
			SpCacheController.loadSearchFlight(getActivity(), new SearchFlightCallback() {

				@Override
				public void onSearchLoaded(PlaneCity2 depart, PlaneCity2 arrive, Calendar date,
						Calendar backDate) {
					cityInputView.setDepart(depart);
					cityInputView.setArrive(arrive);
					dateInputView.setDate(date);
					roundDateInputView.setDepartDate(date);
					roundDateInputView.setArriveDate(backDate);
				}

			});
		}

		bannerView.setOnBannerItemClickListener(bannerClickListener);

		searchModeGroup.setOnCheckedChangeListener(searchModeListener);

		cityInputView.setDepartClickListener(departCityListener);
		cityInputView.setArriveClickListener(arriveCityListener);

		dateInputView.setDateClickListener(dateClickListener);

		roundDateInputView.setOnDepartDateClickListener(departDateClickListener);
		roundDateInputView.setOnArriveDateClickListener(arriveDateClickListener);

		roundDateSelector.registerCallback(roundDateSelectListener);

		searchButton.setOnClickListener(this);

		// Starts from an empty list so banners from an earlier initData are not carried over.
		bannerList.clear();

		safeTipsView.setPagetype(pageName);

		loadBottomBanners();
	}


	private void initTitleBar() {
		titleView.setRightButton2Text("特价机票");
		titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
		titleView.setRightButton2OnClickListener(titleButtonListener);
		titleView.setTitle("飞途机票");
	}


	private OnClickListener titleButtonListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			showNoticeDialog();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.search_button:
				showNoticeDialog();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Builds a cancelable dialog with one button. Pressing it fires an ACTION_VIEW intent for a
	 * fixed web address, which the system hands to whatever app handles it.
	 */
	private void showNoticeDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCancelable(true);
		dialog.setMessage("亲爱的用户：\n       感谢您长期对飞途机票的支持，现飞途已迁移至星桥平台。为了您更好的购票体验，您可以通过星桥继续购买机票。\n感谢您的理解与支持。");
		dialog.setButton("好的", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://link.example/n/flight")));
			}
		});
		
		
		dialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1000 comes from both city pickers. Both click guards are reset on every result,
		// including one without data, so either picker can be opened again.
		if (requestCode == 1000) {
			//选择到达 和出发 城市
			departCityListener.reset();
			arriveCityListener.reset();
			if (intent != null) {
				String cityName = intent.getStringExtra("city");
				// Result code 1001 fills the arrival city and 1002 the departure city. Any other
				// code leaves both cities unchanged.
				if (resultCode == 1001) {
					PlaneCity2 city = new PlaneCity2();
					city.setNameThenQueryCode(cityName);
					cityInputView.setArrive(city);
				} else if (resultCode == 1002) {
					PlaneCity2 city = new PlaneCity2();
					city.setNameThenQueryCode(cityName);
					cityInputView.setDepart(city);
				}
			}
		} else if (requestCode == 2000) {
			//选择日期
			if (intent != null) {
				// Reads year, 1-based month and day from the result. For example, month 3 becomes
				// Calendar month 2, because Calendar months start at 0.
				int[] dateArray = intent.getIntArrayExtra("date");
				Calendar date = DateUtils.getCalendar();
				date.set(dateArray[0], dateArray[1] - 1, dateArray[2]);
				// The picked day goes into the single input and becomes the round-trip departure.
				// The round input may then move its return date through adjustArriveDateIfNeeded.
				dateInputView.setDate(date);
				roundDateInputView.setDepartDate(date);
				roundDateInputView.adjustArriveDateIfNeeded();
			}
		}
	}

	@Override
	public void onResume() {
		// 页面 打开
		AnalystManager.trackPage(pageName, "homepage_in");
		MobclickAgent.onEvent(getActivity(), "home_flight");
		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();

		AnalystManager.trackPage(pageName, "homepage_exit");

		// Each pause builds a new notification controller and refreshes the promotion notice view.
		initNotifyView();
	}

	/**
	 * Opens the departure city picker with the current departure name preselected. canOpen blocks
	 * repeated taps from starting a second picker until onActivityResult calls reset.
	 */
	private class DepartCityClickListener implements OnClickListener {

		private boolean canOpen = true;

		@Override
		public void onClick(View view) {
			if (canOpen) {
				canOpen = false;
				Intent intent = new Intent(getActivity(), PlaneSelectCityActivity.class);
				intent.putExtra("title", "选择出发城市");
				intent.putExtra("result_tag", 1);
				intent.putExtra("select_city", cityInputView.getDepart().getName());
				startActivityForResult(intent, 1000);
				MobclickAgent.onEvent(getActivity(), "home_startcity_click");
				AnalystManager.trackPage(pageName, "homepage_DepartCity");
			}
		}

		public void reset() {
			canOpen = true;
		}
	}

	private class ArriveCityClickListener implements OnClickListener {

		private boolean canOpen = true;

		@Override
		public void onClick(View view) {
			if (canOpen) {
				canOpen = false;

				{
					Intent intent = new Intent(getActivity(), PlaneSelectCityActivity.class);
					intent.putExtra("title", "选择到达城市");
					// Uses the same request code 1000 as the departure picker but sends result_tag
					// 2. The returned result code, not the request code, tells the two answers
					// apart.
					intent.putExtra("result_tag", 2);
					intent.putExtra("select_city", cityInputView.getArrive().getName());
					startActivityForResult(intent, 1000);
				}
				MobclickAgent.onEvent(getActivity(), "home_endcity_click");
				AnalystManager.trackPage(pageName, "homepage_ArrivalCity");
			}
		}

		public void reset() {
			canOpen = true;
		}
	}

	/**
	 * Toggles which date input is visible, and the hidden one keeps its value. setSearchMode sets
	 * the same visibility when the mode is restored from extras.
	 */
	private OnCheckedChangeListener searchModeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int id) {
			switch (id) {
			case R.id.search_mode_single:
				dateInputView.setVisibility(View.VISIBLE);
				roundDateInputView.setVisibility(View.GONE);
				break;
			case R.id.search_mode_round:
				dateInputView.setVisibility(View.GONE);
				roundDateInputView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	private DepartCityClickListener departCityListener = new DepartCityClickListener();

	private ArriveCityClickListener arriveCityListener = new ArriveCityClickListener();

	private OnClickListener dateClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// 选择日期
			Intent intent = new Intent(getActivity(), PlaneSelectDateActivity.class);
			intent.putExtra("PlaneSelectDateActivity.SelectedFlag", 1);
			int[] date = dateInputView.getDate();
			// Formats the current single date as year-month-day with month and day zero-padded to
			// two digits, so month 3 and day 12 give "-03-12" after the year. Flag 1 and both
			// cities are also passed to the date picker, whose answer arrives under request code
			// 2000.
			String selectDate = date[0] + "-" + (date[1] < 10 ? "0" + date[1] : date[1] + "");
			selectDate += "-" + (date[2] < 10 ? "0" + date[2] : date[2]);
			intent.putExtra("PlaneSelectDateActivity.SelectedDate", selectDate);
			intent.putExtra("PlaneSelectDateActivity.SelectedArrive", cityInputView.getArrive());
			intent.putExtra("PlaneSelectDateActivity.SelectedDepart", cityInputView.getDepart());
			startActivityForResult(intent, 2000);
			MobclickAgent.onEvent(getActivity(), "home_calendar_click");
			AnalystManager.trackPage(pageName, "homepage_Departtime");
		}
	};

	private OnClickListener departDateClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both round-trip date listeners pass the current departure and return dates as the
			// expected range. This one opens the outbound selector, and the return listener opens
			// the inbound selector with no prompt.
			Calendar depart = roundDateInputView.getDepartDate();
			Calendar arrive = roundDateInputView.getArriveDate();
			PlaneSelectedDate startExpectDate = PlaneSelectedDate.newInstance(depart.getTime());
			PlaneSelectedDate endExpectDate = PlaneSelectedDate.newInstance(arrive.getTime());
			roundDateSelector.openGoSelectDate(startExpectDate, endExpectDate);
		}
	};

	private OnClickListener arriveDateClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Calendar depart = roundDateInputView.getDepartDate();
			Calendar arrive = roundDateInputView.getArriveDate();
			PlaneSelectedDate startExpectDate = PlaneSelectedDate.newInstance(depart.getTime());
			PlaneSelectedDate endExpectDate = PlaneSelectedDate.newInstance(arrive.getTime());
			roundDateSelector.openBackSelectDate(startExpectDate, endExpectDate, null);
		}
	};

	private DateSelectListener roundDateSelectListener = new DateSelectListener() {

		@Override
		public void onDateSelected(PlaneSelectedDate date) {

			String mDate = date.toString();
			// The dates are compared as strings, so the order matches date order only when both
			// use the same fixed-width year-month-day layout. A departure later than the current
			// return date reopens the return selector from the picked date with a prompt.
			// Otherwise the day becomes the departure in both inputs and the outbound selector
			// closes.
			String backDate = roundDateInputView.getArriveDateByString();
			//返回日期小于去程日期
			if (mDate.compareTo(backDate) > 0) {
				roundDateSelector.openBackSelectDate(date, null, "请选择返程日期");
			} else {
				dateInputView.setDateByString(mDate);
				roundDateInputView.setDepartDateByString(mDate);
				roundDateSelector.closeGoSelectDate();
			}

		}

		@Override
		public void onDateRangeSelected(PlaneSelectedDate startDate, PlaneSelectedDate endDate) {
			// A full range sets the departure in both inputs and the return date in the round
			// input. The selector is not closed here.
			String mDate = startDate.toString();
			String backDate = endDate.toString();
			dateInputView.setDateByString(mDate);
			roundDateInputView.setDepartDateByString(mDate);
			roundDateInputView.setArriveDateByString(backDate);

		}
	};

	private OnBannerItemClickListener bannerClickListener = new OnBannerItemClickListener() {

		@Override
		public void onBannerItemClick(BannerImage image) {

			// Only banners with a non-empty title2 open. title2 becomes the web view's h5url and
			// the key becomes its title, and the link is reported as the value of the click event.
			if (image != null && !StringUtils.isEmpty(image.getTitle2())) {
				Intent intent = new Intent(getActivity(), PlaneWebViewActivity.class);

				intent.putExtra("title", image.getKey());
				intent.putExtra("h5url", image.getTitle2());
				intent.putExtra("Tag", 1);

				getActivity().startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "home_bottom_banner_click",
						image.getLink());
				AnalystManager.trackPage(pageName, "homepage_click_banner");
			}
		}
	};

	//------------------------- 页面数据滑动统计--------------------------------

	public void handleSlide(MotionEvent ev) {
		// The tracker is created on the first touch and reused for later events. detectDirection
		// codes 0 to 3 map to up, down, left and right, and any other value records nothing.
		if (slideDetector == null) {
			slideDetector = new SwipeTracker(getActivity());
		}
		switch (slideDetector.detectDirection(ev)) {
		case 0:
			AnalystManager.trackPage(pageName, "homepage_slide_up");
			break;
		case 1:
			AnalystManager.trackPage(pageName, "homepage_slide_down");
			break;
		case 2:
			AnalystManager.trackPage(pageName, "homepage_slide_left");
			break;
		case 3:
			AnalystManager.trackPage(pageName, "homepage_slide_right");
			break;
		default:
			break;
		}
	}


	/**
	 * 初始化底部信息流
	 */

	public void loadBottomBanners() {

		try {
			// Banner data is a flat JSON array read from the remote config parameters in groups of
			// four: element i becomes the key, i+1 the image URL, i+2 the title and i+3 the link.
			String jsonStr = MobclickAgent.getConfigParams(getActivity(), "bottom_banner_new4.4.3");
			if (jsonStr != null) {
				JSONArray bannerData = null;
				bannerData = new JSONArray(jsonStr);
				if (bannerData != null) {
					// Sliding is enabled when the array holds at least four elements, which is one
					// full group.
					boolean canSlide = bannerData.length() >= 4;
					for (int i = 0; i < bannerData.length(); i += 4) {
						int titleIndex = i;
						int imageIndex = i + 1;
						int keyIndex = i + 2;
						int linkIndex = i + 3;


						// A group is kept only if its title element exists. With 10 elements,
						// groups start at 0, 4 and 8; the group at 8 is dropped because index 10
						// is out of range, which leaves two banners.
						if (keyIndex < bannerData.length()) {
							BannerImage mBannerBmp = new BannerImage();
							mBannerBmp.setKey(bannerData.optString(titleIndex));
							mBannerBmp.setImageUrl(bannerData.optString(imageIndex));
							mBannerBmp.setTitle(bannerData.optString(keyIndex));
							mBannerBmp.setLink(bannerData.optString(linkIndex));
							// indexOf relies on BannerImage.equals, so a banner equal to one
							// already in the list is not added twice.
							int position = bannerList.indexOf(mBannerBmp);
							if (position == -1) {
								bannerList.add(mBannerBmp);
							} else {
								BannerImage image = bannerList.get(position);
							}
						}
					}
					if (bannerView != null) {
						bannerView.setVisibility(View.VISIBLE);
						bannerView.updateBanners(canSlide, bannerList);
					}
					return;
				}
				if (bannerView != null) {
					bannerView.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			// A malformed array is only logged, and the banner view keeps its current visibility.
			e.printStackTrace();
		}
	}

	private void initNotifyView() {
		FavourNotificationController controller = new FavourNotificationController(getActivity(), null);
		// The listener handles notifications the controller reports later, while the fetch below
		// is applied at once. Both paths show the view for a notification and hide it for null.
		controller.setListener(new FavourNotificationListener() {

			@Override
			public void onNotificationReceived(FavourNotification notification) {
				if (notification != null) {
					notifyView.setVisibility(View.VISIBLE);
					notifyView.setContent(notification);
				} else {
					notifyView.setVisibility(View.GONE);
				}
			}
		});

		FavourNotification notification = controller.fetchNotification();

		if (notification != null) {
			notifyView.setVisibility(View.VISIBLE);
			notifyView.setContent(notification);
		} else {
			notifyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Mode 2 selects round trip and any other value selects single trip. Both radio buttons and
	 * both date inputs are set explicitly so the form matches the mode.
	 */
	private void setSearchMode(int searchMode) {

		final RadioButton searchModeFlight = (RadioButton) findView(R.id.search_mode_single);
		final RadioButton searchModeFnlight = (RadioButton) findView(R.id.search_mode_round);

		switch (searchMode) {
		case 2:
			searchModeFlight.setChecked(false);
			searchModeFnlight.setChecked(true);
			dateInputView.setVisibility(View.GONE);
			roundDateInputView.setVisibility(View.VISIBLE);
			break;
		default:
			searchModeFlight.setChecked(true);
			searchModeFnlight.setChecked(false);
			dateInputView.setVisibility(View.VISIBLE);
			roundDateInputView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Builds a view intent for the app's own main-screen scheme, choosing between two schemes by a
	 * device check in ActionBarUtils. The extras match what initData reads: MODE_BOOK, search mode
	 * 1, both cities and the departure date, with no return date.
	 */
	public static Intent createSingleSearchIntent(String depart, String arrive, String departDate) {
		String schema = ActionBarUtils.isMeizu() ? "kxplane://plane_main_meizu"
				: "kxplane://plane_main";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
		intent.putExtra(PlaneMainActivity.EXTRA_MODE, PlaneMainActivity.MODE_BOOK);
		intent.putExtra("search_mode", 1);
		intent.putExtra("depart_back", depart);
		intent.putExtra("arrive_back", arrive);
		intent.putExtra("depart_date_back", departDate);
		return intent;
	}

	/**
	 * Same as the single-trip builder but with search mode 2 and a return date, so initData
	 * restores a round-trip form.
	 */
	public static Intent createRoundSearchIntent(String depart, String arrive, String departDate,
			String arriveDate) {
		String schema = ActionBarUtils.isMeizu() ? "kxplane://plane_main_meizu"
				: "kxplane://plane_main";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
		intent.putExtra(PlaneMainActivity.EXTRA_MODE, PlaneMainActivity.MODE_BOOK);
		intent.putExtra("search_mode", 2);
		intent.putExtra("depart_back", depart);
		intent.putExtra("arrive_back", arrive);
		intent.putExtra("depart_date_back", departDate);
		intent.putExtra("arrive_date_back", arriveDate);
		return intent;
	}
}
