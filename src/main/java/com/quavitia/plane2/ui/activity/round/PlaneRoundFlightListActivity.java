/*
 * Shows round-trip flight search results for a departure city, an arrival city and two dates. It
 * fetches prices over HTTP and lists them in a pull-to-refresh list with sorting, filtering and a
 * favour notification row. Launch extras supply the cities and dates, and the first request waits
 * for the header container's first layout. Later refreshes, date changes, new intents and timer
 * tips all go through requestFlightPrices, which cancels any pending request first. Results arrive
 * on the main thread as a GetFlightPriceEvent through EventBus, fill the adapter and feed the
 * filter view. Each response restarts an inner timer thread that, about ten minutes later, shows a
 * toast and queries again.
 */
package com.quavitia.plane2.ui.activity.round;

import android.annotation.TargetApi;
import net.duohuo.dhroid.ioc.ann.InjectView;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavitia.framework.app.AppConstants;
import com.quavitia.framework.eventbus.EventInfo;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.adapter.RoundFlightListAdapter;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.round.PlaneRoundFlight2;
import com.quavitia.plane2.controller.FavourNotificationController;
import com.quavitia.plane2.eventbus.PlaneFlightListTipsEvent;
import com.quavitia.plane2.eventbus.round.GetFlightPriceEvent;
import com.quavitia.plane2.eventbus.round.RoundSelectDateChangeEvent;
import com.quavitia.plane2.model.RoundTripRequest;
import com.quavitia.plane2.otaList.PlaneRoundOtaListActivity;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.view.FavourNotifyView;
import com.quavitia.plane2.ui.activity.view.PlaneFlightListFooterView;
import com.quavitia.plane2.ui.activity.view.PlaneRoundFlightListFilterView;
import com.quavitia.plane2.ui.activity.view.PlaneRoundFlightListTitleView;
import com.quavitia.plane2.ui.common.ObeserverListView;
import com.quavitia.plane2.ui.common.PullToRefreshListView;
import com.quavitia.plane2.ui.fragment.PlaneFlightListEmptyFragment;
import com.quavitia.plane2.ui.fragment.round.PlaneRoundFlightlistHeaderFragment;
import com.quavitia.plane2.utils.Direction;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import de.greenrobot.event.EventBus;
import net.tsz.afinal.http.HttpHandler;

/**
 * 往返机票列表
 * 
 */
public class PlaneRoundFlightListActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.header_root)
	private LinearLayout headerRoot; // 头部容器
	private PlaneRoundFlightlistHeaderFragment headerFragment;
	private PlaneFlightListEmptyFragment emptyFragment; // 空布局
	@InjectView(id = R.id.mResultList)
	private PullToRefreshListView resultList;
	@InjectView(id = R.id.mRoundTileRoot)
	private PlaneRoundFlightListTitleView titleView;
	@InjectView(id = R.id.mSortTimeBtn)
	private RadioButton sortTimeButton;
	@InjectView(id = R.id.mSortPriceBtn)
	private RadioButton sortPriceButton;
	@InjectView(id = R.id.filter)
	private RadioButton filterButton;
	@InjectView(id = R.id.filter_root)
	private PlaneRoundFlightListFilterView filterView; // 筛选视图
	@InjectView(id = R.id.footer_root)
	private PlaneFlightListFooterView footerView; // 底部

	String pageName = "m.jipiao.result"; // 页面标识
	private ObeserverListView listView;
	public PlaneCity2 departCity, arriveCity;// 出发与到达城市
	private String goDate, backDate;
	private FlightTipsThread tipsThread;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	private Handler handler; // 消息处理
	private RoundFlightListAdapter adapter; // 列表适配器
	private boolean slideEnabled; // 滚动是否可用
	private SwipeTracker gestureDetector; // 手势检测器
	private HttpHandler<String> flightPriceRequest; // 当前请求机票列表的httphandler
	private LinearLayout footerPlaceholder; // 列表底部占位布局
	private FavourNotifyView favourNotifyView; // 优惠提醒视图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reset on creation; each price response later stores its query id here.
		AppConstants.appName = "";
		// The layout is set before super.onCreate, and injected views such as the sort buttons are
		// used right after it returns, so this order of calls is kept.
		setContentView(R.layout.activity_plane_round_flight_list2);
		super.onCreate(savedInstanceState);
		sortTimeButton.setOnClickListener(this);
		sortPriceButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		// Registration lets the onEventMainThread methods below receive date, price and EventInfo
		// events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		headerFragment = new PlaneRoundFlightlistHeaderFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.header_root, headerFragment).commitAllowingStateLoss();
		emptyFragment = new PlaneFlightListEmptyFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.mEmptyContainer, emptyFragment).commitAllowingStateLoss();
		// Must run before initTitle, which reads the city names, and before the header dates are
		// set from goDate and backDate.
		readIntentExtras();
		initTitle();
		initListView();
		// The header fragment now holds the dates, and every later request reads them back from it
		// rather than from the fields.
		headerFragment.setGoDate(DateUtils.parseDate(goDate));
		headerFragment.setBackDate(DateUtils.parseDate(backDate));

		// The first price request is deferred to the header container's first global layout, and
		// the listener removes itself so it fires only once.
		headerRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				requestFlightPrices(departCity.getCode(), arriveCity.getCode(),
						DateUtils.formatDate(headerFragment.getGoDate()),
						DateUtils.formatDate(headerFragment.getBackDate()));
				// removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions
				// use the deprecated removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					headerRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					headerRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		// Created after the layout listener is added, but that listener runs only after onCreate
		// returns, so the handler exists when requestFlightPrices sends message 1.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					emptyFragment.showLoading();
					break;
				default:
					break;
				}
			};
		};
	};

	/**
	 * 初始化列表视图
	 */
	private void initListView() {
		// A pull refresh re-queries with the dates currently held by the header fragment.
		resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ObeserverListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ObeserverListView> refreshView) {
				refreshFlightPrices();
			}
		});
		resultList.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = resultList.getRefreshableView();
		filterView.setCompleteListener(filterCompleteListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows report id -1 and are skipped. For flight rows the id is used to look
				// up the item, because position also counts the two header rows.
				if (id != -1) {
					AnalystManager.trackPage(pageName, "resultpage_flight");
					PlaneRoundFlight2 flight = (PlaneRoundFlight2) adapter.getItem((int) id);
					// The chosen flight is copied, then given this search's cities and dates
					// before it is converted into the request for the agency list screen.
					PlaneRoundFlight2 trip = PlaneRoundFlight2.newInstance(flight);
					trip.setArrive(arriveCity);
					trip.setDepart(departCity);
					trip.setGoDate(goDate);
					trip.setBackDate(backDate);
					RoundTripRequest request = PlaneRoundOtaListActivity.toTripModel(trip);
					PlaneRoundOtaListActivity.start(PlaneRoundFlightListActivity.this, request);
				}
			}
		});
		slideEnabled = false;
		// A blank first header row as tall as the round-trip header dimension reserves room for
		// the header container. The favour view is the second header row, so the list always has
		// two header rows.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) AppContextUtils.getResources().getDimension(R.dimen.header_round_flight_list_height));
		LinearLayout listViewHeader = new LinearLayout(this);
		listViewHeader.setLayoutParams(layoutParams);
		favourNotifyView = new FavourNotifyView(this);
		
		listView.addHeaderView(listViewHeader);
		listView.addHeaderView(favourNotifyView);
		
		// Sized like the footer view; the scroll listener adds it only when every row fits on
		// screen.
		footerPlaceholder = new LinearLayout(this);
		footerPlaceholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerView.getLayoutParams().height));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				List<?> list = (adapter == null || adapter.getFlights() == null) ? null : adapter.getFlights();
				int size = list != null ? list.size() : 0;
				// visibleItemCount includes header rows, so they are counted with the flights.
				// When all rows fit, a footer-sized placeholder is added and swiping stops hiding
				// the header and footer. An empty or absent list takes that branch.
				if (size + listView.getHeaderViewsCount() > visibleItemCount) {
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(footerPlaceholder);
					}
					slideEnabled = true;
				}
				else {
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerPlaceholder);
					}
					slideEnabled = false;
				}
			}
		});
		// Returning false leaves scrolling to the list; the event is only passed to the swipe
		// tracker for tracking.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleTouchGesture(event);
				return false;
			}
		});
		listView.setTouchUpOrDownListener(new ObeserverListView.TouchUpOrDownListener() {

			@Override
			public void onSwipeUp() {
				// Swipe up brings the header and footer back and swipe down hides them, but only
				// while the list is taller than the screen.
				if (slideEnabled) {
					headerFragment.showHeader();
					footerView.show();
				}
			}

			@Override
			public void onSwipeDown() {
				if (slideEnabled) {
					headerFragment.hideHeader();
					footerView.hide();
				}
			}
		});
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setLeftButtonOnClickListener(backClickListener);
		titleView.getDepartCityView().setText(departCity.getName());
		titleView.getArriveCityView().setText(arriveCity.getName());
	}

	/**
	 * Checks whether any original flight matches the chosen time buckets and airlines. If one
	 * does, the matches are written into the displayed list; if none does, a dialog says so.
	 * Either way the current sort is applied again afterwards, and the returned flag tells the
	 * filter view whether anything matched.
	 */
	private PlaneRoundFlightListFilterView.OnFilterCompleteListener filterCompleteListener = new PlaneRoundFlightListFilterView.OnFilterCompleteListener() {

		@Override
		public boolean onFilterComplete(PlaneRoundFlightListFilterView pageView,
				ArrayList<String> forwardTimeBuckets, ArrayList<String> backwardTimeBuckets,
				ArrayList<String> company) {
			boolean hasResult = pageView.hasFlights(adapter.getOriginalFlights(), forwardTimeBuckets,
					backwardTimeBuckets, company);
			if (hasResult) {
				pageView.applyFilter(adapter.getOriginalFlights(), adapter.getFlights(),
						forwardTimeBuckets, backwardTimeBuckets, company);
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
				// 出统计日志
				if ((forwardTimeBuckets != null && forwardTimeBuckets.size() > 0)
						|| (backwardTimeBuckets != null && backwardTimeBuckets.size() > 0)) {
					AnalystManager.trackPage(pageName, "select_timebucket");
				}
				if (company != null && company.size() > 0) {
					AnalystManager.trackPage(pageName, "select_airline");
				}
				AnalystManager.trackPage(pageName, "confirm_filter");
			} else {
				pageView.applyFilter(adapter.getOriginalFlights(), adapter.getFlights());
				AlertDialog dialog = new AlertDialog.Builder(PlaneRoundFlightListActivity.this)
						.create();
				dialog.setMessage("筛选无结果，请更换其他筛选条件！");
				dialog.setButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				dialog.show();
				MobclickAgent.onEvent(PlaneRoundFlightListActivity.this, "flight_list_filter_fail");// 出统计日志
			}
			adapter.reapplySort();
			return hasResult;
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AnalystManager.trackPage(pageName, "resultpage_return");
			finish();
		}
	};

	/**
	 * 处理滑动手势
	 * @param event
	 */
	public void handleTouchGesture(MotionEvent event) {
		// The tracker is created on the first touch and reused for all later events.
		if (gestureDetector == null) {
			gestureDetector = new SwipeTracker(this);
		}
		int direction = gestureDetector.detectDirection(event);
		// Codes 0 to 3 map to up, down, left and right; any other code logs nothing, and nothing
		// is logged while the filter view is showing.
		switch (direction) {
		case 0:
			if (!filterView.isShowing())
				AnalystManager.trackPage(pageName, "resultpage_slide_up");
			break;
		case 1:
			if (!filterView.isShowing())
				AnalystManager.trackPage(pageName, "resultpage_slide_down");
			break;
		case 2:
			if (!filterView.isShowing())
				AnalystManager.trackPage(pageName, "resultpage_slide_left");
			break;
		case 3:
			if (!filterView.isShowing())
				AnalystManager.trackPage(pageName, "resultpage_slide_right");
			break;
		}
	}

	/**
	 * 日期改变，更新列表
	 * @param event
	 */
	public void onEventMainThread(RoundSelectDateChangeEvent event) {
		// The request itself takes its dates from the header fragment, and requestFlightPrices
		// then overwrites these fields with those dates.
		goDate = DateUtils.formatDate(event.getGoDate());
		backDate = DateUtils.formatDate(event.getBackDate());
		
		refreshFlightPrices();
	}

	/**
	 * 刷新机票列表
	 */
	public void refreshFlightPrices() {
		requestFlightPrices(departCity.getCode(), arriveCity.getCode(),
				DateUtils.formatDate(headerFragment.getGoDate()), DateUtils.formatDate(headerFragment.getBackDate()));
	}

	/**
	 * 请求机票价格
	 * @param depart
	 * @param arrive
	 * @param goDate
	 * @param backDate
	 */
	public void requestFlightPrices(String depart, String arrive, String goDate, String backDate) {
		// Message 1 makes the empty fragment show its loading state before the request starts.
		handler.sendEmptyMessage(1);
		this.goDate = goDate;
		this.backDate = backDate;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("depart", depart);
		params.put("arrive", arrive);
		params.put("fdate", goDate);
		params.put("bdate", backDate);
		// Only the latest request is kept: a pending one is cancelled before a new one replaces
		// it.
		if (null != flightPriceRequest) {
			flightPriceRequest.cancel(true);
		}
		// The response is delivered as a GetFlightPriceEvent, which the matching onEventMainThread
		// below handles.
		flightPriceRequest = HttpExecutor.getInstance().getRequest(PlaneRoundFlightListActivity.this,
				"getFlightPrices", params, GetFlightPriceEvent.class, null, this);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so it leaves the bus and exits on its next half-second check.
		if (tipsThread != null) {
			tipsThread.cancel();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(EventInfo event) {
		// Only EventInfo posts whose eventClass is this activity change the empty view.
		if (event.eventClass.equals(PlaneRoundFlightListActivity.class)) {
			emptyFragment.updateState(true, true);
		}
	}

	/**
	 * 机票价格查询结果
	 * @param event
	 */
	public void onEventMainThread(GetFlightPriceEvent event) {
		resultList.onRefreshComplete();
		AppConstants.appName = event.getQueryid();
		// The ten-minute timer restarts on every response, success or failure.
		restartTipsThread();
		
		// 10000 is the success code. A successful but empty list clears the previous list and
		// shows the empty view.
		if (event.getApiCode() == 10000 && event.getData() != null) {
			if (event.getData().size() > 0) {
				// 设置adapter
				if (adapter == null) {
					// The adapter is created on the first non-empty result only; later results
					// replace its flights.
					adapter = new RoundFlightListAdapter(this, event.getData());
					listView.setAdapter(adapter);
				} else {
					adapter.setFlights(event.getData());
				}

				// 按照价格从低到高排序
				adapter.sortByPriceAsc();
				sortPriceButton.setText("价格由低到高");
				sortPriceButton.setChecked(true);
				adapter.notifyDataSetChanged();
				listView.smoothScrollToPosition(0);
				emptyFragment.showReRequest(false);

				// Sets remove duplicate airlines and departure times. Null flights are skipped,
				// airlines come only from the forward segment, and the backward segment adds only
				// its departure time.
				Set<String> coItems = new HashSet<String>();
				Set<String> forwardTimes = new HashSet<String>();
				Set<String> backwardTimes = new HashSet<String>();
				
				// 设置filter的数据
				for (int i = 0; i < event.getData().size(); i++) {
					PlaneRoundFlight2 flight = event.getData().get(i);
					if (flight == null)
						continue;
					
					PlaneRoundFlight2.PlaneRoundFlight2Segment forward = flight.getForwardSegment();
					PlaneRoundFlight2.PlaneRoundFlight2Segment backward = flight.getBackwardSegment();
					
					if (forward != null) {
						coItems.add(forward.getCompany());
						forwardTimes.add(forward.getDepartTime());
					}
					
					if (backward != null) {
						backwardTimes.add(backward.getDepartTime());
					}
				}
				filterView.setCoItems(coItems);
				filterView.setTimeRangeItems(forwardTimes, Direction.FORWARD);
				filterView.setTimeRangeItems(backwardTimes, Direction.BACKWARD);
			} else {
				// A successful but empty result with an existing adapter replaces its rows with
				// the empty list.
				if (adapter != null) {
					adapter.setFlights(event.getData());
					adapter.notifyDataSetChanged();
				}
				emptyFragment.showReRequest(true);
			}
		} else {
			emptyFragment.showReRequest(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first so readIntentExtras reads the new extras. The header dates are
		// updated before the request, because the request reads them back from the header.
		setIntent(intent);
		readIntentExtras();
		headerFragment.setGoDate(DateUtils.parseDate(goDate));
		headerFragment.setBackDate(DateUtils.parseDate(backDate));
		requestFlightPrices(departCity.getCode(), arriveCity.getCode(),
				DateUtils.formatDate(headerFragment.getGoDate()), DateUtils.formatDate(headerFragment.getBackDate()));
		initTitle();
		super.onNewIntent(intent);
	}

	/**
	 * 读取intent的信息
	 */
	public void readIntentExtras() {
		// Keys match those written by launch.
		departCity = (PlaneCity2) getIntent().getSerializableExtra("depart");
		arriveCity = (PlaneCity2) getIntent().getSerializableExtra("arrive");
		goDate = getIntent().getStringExtra("goDate");
		backDate = getIntent().getStringExtra("backDate");
	}

	public void sortTimeClick(View view) {
		AnalystManager.trackPage(pageName, "resultpage_sortbytime");
		if (adapter != null) {
			// The toggle returns the new sort mode, which decides the time label.
			int res = adapter.toggleTimeSort();
			// Ascending time selects the early-to-late label and any other value the late-to-early
			// one. The price label resets, so only one button shows a direction.
			if (res == RoundFlightListAdapter.SORT_BY_DEPARTTIME_ASC) {
				sortTimeButton.setText("时间由早到晚");
			} else {
				sortTimeButton.setText("时间由晚到早");
			}
			sortPriceButton.setText("价格");
		}
	}

	public void sortPriceClick(View view) {
		AnalystManager.trackPage(pageName, "resultpage_sortbyprice");
		if (adapter != null) {
			int res = adapter.togglePriceSort();
			// The price ascending mode selects the low-to-high label and any other mode selects
			// high-to-low; the time label resets.
			if (res == RoundFlightListAdapter.SORT_BY_PRICE_ASC) {
				sortPriceButton.setText("价格由低到高");
			} else {
				sortPriceButton.setText("价格由高到低");
			}
			sortTimeButton.setText("时间");
		}
	}

	public void filterClick(View view) {
		// Logs to both the Umeng agent and AnalystManager.
		filterView.show();
		MobclickAgent.onEvent(this, "resultpage_select");// 出统计日志
		AnalystManager.trackPage(pageName, "click_filter");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the filter view is open, Back closes it and is consumed instead of leaving the
		// screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && filterView.isShowing()) {
			filterView.hide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For result code 3 with no data, the method returns before the super call.
		if (resultCode == 3) {
			if (data == null) {
				return;
			}

			data.getIntArrayExtra("date");

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 启动该界面
	 * @param activity activity上下文
	 * @param depart 出发城市
	 * @param arrive 达到城市
	 * @param goDate 出发日期
	 * @param backDate 返回日期
	 */
	public static void launch(Activity activity, PlaneCity2 depart, PlaneCity2 arrive,
			String goDate, String backDate) {
		// These extra keys are the ones readIntentExtras reads.
		Intent intent = new Intent(activity, PlaneRoundFlightListActivity.class);
		intent.putExtra("depart", depart);
		intent.putExtra("arrive", arrive);
		intent.putExtra("goDate", goDate);
		intent.putExtra("backDate", backDate);
		activity.startActivity(intent);
	}

	/**
	 * 页面被重新打开之类由之前不可见状态到可见状态
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		// Detaching from the bus means a tips event posted while paused is not handled. The thread
		// keeps counting, and onResume attaches it again.
		if (tipsThread != null) {
			tipsThread.unregisterFromBus();
		}
		
		AnalystManager.trackPage(pageName, "resultpage_exit");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tipsThread != null) {
			tipsThread.registerToBus();
		}
		AnalystManager.trackPage(pageName, "resultpage_in");
		// Runs on every resume, so the notification row is refreshed each time the screen returns.
		loadFavourNotification();
	}
	
	/**
	 * 获取优惠提醒
	 */
	private void loadFavourNotification() {
		// The row is filled at once from fetchNotification, and again whenever the listener later
		// delivers a notification; a null notification hides the row.
		FavourNotificationController controller = new FavourNotificationController(this, null);
		controller.setListener(new FavourNotificationController.FavourNotificationListener() {
			
			@Override
			public void onNotificationReceived(FavourNotification notification) {
				if (notification != null) {
					favourNotifyView.setVisibility(View.VISIBLE);
					favourNotifyView.setContent(notification);
				} else {
					favourNotifyView.setVisibility(View.GONE);
				}
			}
		});
		FavourNotification notification = controller.fetchNotification();
		if (notification != null) {
			favourNotifyView.setVisibility(View.VISIBLE);
			favourNotifyView.setContent(notification);
		} else {
			favourNotifyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 重新启动计时器
	 */
	private void restartTipsThread() {
		// Cancelling the old timer first keeps at most one running.
		if (tipsThread != null) {
			tipsThread.cancel();
		}
		tipsThread = new FlightTipsThread();
		tipsThread.start();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id to the sort and filter handlers.
		if (v.getId() == R.id.mSortTimeBtn) {
			sortTimeClick(v);
		} else if (v.getId() == R.id.mSortPriceBtn) {
			sortPriceClick(v);
		}else if (v.getId() == R.id.filter) {
			filterClick(v);
		}
	}
	
	/**
	 * 特殊情况提示计时器
	 */
	class FlightTipsThread extends Thread {

		/**
		 * Volatile because cancel is called on the main thread while run reads the flag on the
		 * timer thread.
		 */
		private volatile boolean cancelled = false;

		public void cancel() {
			cancelled = true;
			unregisterFromBus();
		}

		@Override
		public void run() {
			registerToBus();
			// 1200 sleeps of 500 ms give about 600 seconds. The flag and the current activity are
			// checked every half second, and the thread exits without posting if it is cancelled
			// or another activity is in front.
			for (int i = 0; i < 20 * 60; i++) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (cancelled) {
					unregisterFromBus();
					return;
				}

				Activity activity = AppContextUtils.getCurrentActivity();
				boolean isCurrent = activity instanceof PlaneRoundFlightListActivity;
				if (isCurrent == false) {
					unregisterFromBus();
					return;
				}
			}

			// The thread's own onEventMainThread receives this on the main thread if it is still
			// registered, which means the activity was not paused.
			EventBus.getDefault().post(new PlaneFlightListTipsEvent());
		}
		
		/**
		 * 取消事件总线注册
		 */
		public void unregisterFromBus() {
			// The isRegistered check makes repeated calls from cancel, run and onPause harmless.
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}
		
		/**
		 * 注册到事件总线
		 */
		public void registerToBus() {
			// Registers the thread object itself, so its onEventMainThread handles the tips event;
			// calls from both run and onResume are harmless.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(FlightTipsThread.this);
			}
		}

		public void onEventMainThread(PlaneFlightListTipsEvent event) {
			ToastUtils.makeToast("机票价格变动频繁，我们需要为您重新搜索最新报价").show();
			// The refresh leads to a new response, which starts a new timer, so the tip repeats
			// about every ten minutes while this screen stays in front.
			PlaneRoundFlightListActivity.this.refreshFlightPrices();
		}
	}
}
