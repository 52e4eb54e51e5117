/*
 * A FrameLayout screen for flight-status search with two tabs: route, made of departure city,
 * arrival city and date, and flight number plus date. Their input panels slide in and out as the
 * tabs switch. tabIndex holds the active tab and decides what the search button does. On the route
 * tab it calls searchByRoute on the listener; on the flight-number tab it passes the typed number
 * to searchByFlightNo and then calls refreshList. Taps on a city, a date or the followed-flights
 * title button start picker activities seeded with the current values. Most getters and setters
 * delegate to the two panels.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane.PlaneFollowedFlightListActivity;
import com.quavitia.plane.PlaneSelectCityActivity;
import com.quavitia.plane.PlaneSelectDateActivity;
import com.quavitia.plane.view.PlaneTabFnInputView;
import com.quavitia.plane.view.PlaneTabSearchInputView;
import com.quavitia.plane.view.PlaneTabSelectorView;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class FlightStatusView extends FrameLayout implements View.OnClickListener, TrackedPage {

	/**
	 * Callbacks installed through setOnFlightFnCompleteListener; when none is set, the search
	 * button does nothing, though tab switching still works.
	 */
	public interface FlightStatusListener {

		/**
		 * Within this view it is called only right after searchByFlightNo, and never after
		 * searchByRoute.
		 */
		void refreshList();

		// 用户通过航班号查询时调用，参数为航班号
		void searchByFlightNo(String fn);

		// 用户通过“出发、到达城市”查询时调用
		void searchByRoute();
	}

	private FlightStatusListener flightListener;

	private Button searchTabButton;

	private Button fnTabButton;

	private PlaneTabSelectorView tabSelector;

	private PlaneTabSearchInputView searchInput;

	private PlaneTabFnInputView fnInput;

	/**
	 * Starting at -1 keeps the first switchTab(0, false) from hitting the equal-index early
	 * return, so the initial tab really gets drawn.
	 */
	private int tabIndex = -1; // -1为未初始化选中第一个Tab
								// 0为“搜索TAB”，1为“航班号TAB”

	private View rootView;

	private KxTitleView titleView;

	/**
	 * Switches on ACTION_DOWN, so the tab changes on press rather than on release; returning false
	 * lets the Button still handle the event for its pressed state and click.
	 */
	private OnTouchListener tabTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
					case R.id.tabsearch:
						switchTab(0, true);
						break;
					case R.id.tabfn:
						switchTab(1, true);
						break;
				}
			}

			return false;
		}
	};

	/**
	 * Set through setOnSwapClickListener and may be null, which is why swapClickListener checks it
	 * before forwarding.
	 */
	private OnClickListener swapListener;

	private OnClickListener swapClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (swapListener != null) {
				swapListener.onClick(v);
			}
		}
	};

	/**
	 * After construction tabIndex is 0 or 1, because initViews switches to tab 0. On tab 1 the
	 * number is read before the listener check, then searchByFlightNo and refreshList run in that
	 * order before tracking.
	 */
	private OnClickListener searchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (tabIndex == 0) {
				if (flightListener != null) {
					flightListener.searchByRoute();
					AnalystManager.trackPage("jipiao.flightstatus", "search_fromto_flightstatuslist");
				}
			} else if (tabIndex == 1) {
				String flightNo = fnInput.getFn();
				if (flightListener != null) {
					flightListener.searchByFlightNo(flightNo);
					flightListener.refreshList();
					AnalystManager.trackPage("jipiao.flightstatus", "search_flightno_flightstatuslist");
				}
			}
		}
	};

	/**
	 * Started with startActivity, so no result returns to this listener; result_tag 3 here and 4
	 * for arrival are what distinguish the two city requests.
	 */
	private OnClickListener departClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AnalystManager.trackPage("jipiao.flightstatus", "click_fromcity");
			Intent intent = new Intent(getContext(), PlaneSelectCityActivity.class);
			intent.putExtra("title", "选择出发城市");
			intent.putExtra("result_tag", 3);
			intent.putExtra("select_city", searchInput.getDepart());
			getContext().startActivity(intent);
		}
	};

	private OnClickListener arriveClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AnalystManager.trackPage("jipiao.flightstatus", "click_tocity");
			Intent intent = new Intent(getContext(), PlaneSelectCityActivity.class);
			intent.putExtra("title", "选择到达城市");
			intent.putExtra("result_tag", 4);
			intent.putExtra("select_city", searchInput.getArrive());
			getContext().startActivity(intent);
		}
	};

	/**
	 * Both panels share this listener, and the clicked view's id only selects the analytics tag;
	 * any other id skips tracking but still opens the picker. The date always comes from
	 * searchInput, even from the flight-number panel, and setDate keeps the two panels equal.
	 */
	private OnClickListener dateClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.fn_input) {
				AnalystManager.trackPage("jipiao.flightstatus", "click_flightno_date");
			} else if (v.getId() == R.id.search_input) {
				AnalystManager.trackPage("jipiao.flightstatus", "click_fromto_date");
			}
			Intent intent = new Intent(getContext(), PlaneSelectDateActivity.class);
			intent.putExtra("PlaneSelectDateActivity.SelectedFlag", 2);
			int[] date = searchInput.getDate();
			// The three ints are joined with hyphens exactly as stored, with no zero padding.
			intent.putExtra("PlaneSelectDateActivity.SelectedDate", date[0] + "-" + date[1] + "-" + date[2]);
			getContext().startActivity(intent);
		}
	};

	private OnClickListener followedClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 点击我的关注
			AnalystManager.trackPage("jipiao.flightstatus", "click_followedflight");
			Intent intent = new Intent(getContext(), PlaneFollowedFlightListActivity.class);
			getContext().startActivity(intent);
		}
	};

	public FlightStatusView(Context context) {
		super(context);

		initViews(context);
	}

	public void setOnFlightFnCompleteListener(FlightStatusListener listener) {
		flightListener = listener;
	}

	/**
	 * Order matters: every button and panel must be found before switchTab(0, false), which
	 * touches them all. The false argument shows the first tab without animation, but it still
	 * fires the click_fromto tracking event at construction.
	 */
	private void initViews(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.view_plane_flight_status, null);
		addView(rootView);

		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setTitle("航班状态");
		titleView.setRightButton2Text("我的关注");
		titleView.setRightButton2TextSize(15);
		// ARGB literal for opaque white.
		titleView.setRightButton2TextColor(0xffffffff);
		titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
		titleView.setRightButton2OnClickListener(followedClickListener);

		searchTabButton = (Button) findViewById(R.id.tabsearch);
		fnTabButton = (Button) findViewById(R.id.tabfn);

		searchTabButton.setOnTouchListener(tabTouchListener);
		fnTabButton.setOnTouchListener(tabTouchListener);

		tabSelector = (PlaneTabSelectorView) findViewById(R.id.tab_selector);

		searchInput = (PlaneTabSearchInputView) findViewById(R.id.search_input);
		fnInput = (PlaneTabFnInputView) findViewById(R.id.fn_input);

		// The public setDateClickListener replaces this listener on both panels at once.
		fnInput.setDateClickListener(dateClickListener);
		searchInput.setDateClickListener(dateClickListener);

		// Goes through the public setters, so a later call to setDepartClickListener or
		// setArriveClickListener replaces these defaults.
		setDepartClickListener(departClickListener);
		setArriveClickListener(arriveClickListener);

		Button searchButton = (Button) findViewById(R.id.search);
		searchButton.setOnClickListener(searchClickListener);

		switchTab(0, false);
	}

	/**
	 * 设置 Title View 背景颜色
	 * 
	 * @param color
	 */
	public void setTitleBackgroundColor(int color) {
		if (titleView != null) {
			titleView.setBackgroundColor(color);
		}
	}

	/**
	 * 修改标题底部分割线的颜色
	 * 
	 * @param color
	 */
	public void setTitlesetBottomLineColor(int color) {
		if (titleView != null) {
			titleView.setBottomLineColor(color);
		}
	}

	/**
	 * 设置标题字体颜色
	 * 
	 * @param color
	 */
	public void setTitleColor(int color) {
		if (titleView != null) {
			titleView.setTitleTextColor(color);
		}
	}

	/**
	 * 设置标题内容
	 * 
	 * @param title
	 */
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setTitle(title);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * An index equal to the current tab returns without redrawing or tracking, and any index other
	 * than 0 or 1 changes nothing. For example, switchTab(1, true) from tab 0 swaps the text
	 * colors, slides the route panel out and the flight panel in, moves the selector right and
	 * tracks click_flightno.
	 */
	private void switchTab(int index, boolean anim) {
		if (tabIndex == index) {
			return;
		}

		switch (index) {
			case 0:
				tabIndex = index;
				searchTabButton.setTextColor(getResources().getColor(R.color.plane_tab_button_sele_color));
				fnTabButton.setTextColor(getResources().getColor(R.color.plane_tab_button_none_color));

				searchInput.slideIn(anim);
				fnInput.slideOut(anim);

				tabSelector.moveToLeft();

				AnalystManager.trackPage("jipiao.flightstatus", "click_fromto");
				break;
			case 1:
				tabIndex = index;
				searchTabButton.setTextColor(getResources().getColor(R.color.plane_tab_button_none_color));
				fnTabButton.setTextColor(getResources().getColor(R.color.plane_tab_button_sele_color));

				searchInput.slideOut(anim);
				fnInput.slideIn(anim);

				tabSelector.moveToRight();

				AnalystManager.trackPage("jipiao.flightstatus", "click_flightno");
				break;
		}
	}

	/**
	 * Read from the route panel only; setDate keeps the flight panel's date the same.
	 */
	public int[] getDate() {
		return searchInput.getDate();
	}

	/**
	 * A null date is ignored; otherwise both panels get the same Calendar, so the date carries
	 * over between tabs.
	 */
	public void setDate(Calendar date) {
		if (date != null) {
			int year = date.get(Calendar.YEAR);
			int month = date.get(Calendar.MONTH);
			int day = date.get(Calendar.DAY_OF_MONTH);

			formatDate(year, month, day);
			searchInput.setDate(date);
			fnInput.setDate(date);
		}
	}

	public void formatDate(int y, int m, int d) {
		// Calendar months are zero-based, so m + 1 turns MONTH 0 into 1.
		String date = y + "-" + (m + 1) + "-" + d;
	}

	public String getFn() {
		return fnInput.getFn();
	}

	public void setFn(String fn) {
		// fn must be non-null; the number is upper-cased before being shown in the flight-number
		// panel.
		String flightNo = fn.toUpperCase();
		fnInput.setFn(flightNo);
	}

	public String getDepart() {
		// Requires the route panel to hold a departure city; a null one throws here, and the same
		// holds for getArrive.
		return searchInput.getDepart().getName();
	}

	public void setDepart(String city) {
	}

	public String getArrive() {
		return searchInput.getArrive().getName();
	}

	public void setArrive(String city) {
	}

	/**
	 * Replaces departClickListener, which initViews installed.
	 */
	public void setDepartClickListener(OnClickListener l) {
		searchInput.setDepartClickListener(l);
	}

	public void setArriveClickListener(OnClickListener l) {
		searchInput.setArriveClickListener(l);
	}

	public void setDateClickListener(OnClickListener l) {
		searchInput.setDateClickListener(l);
		fnInput.setDateClickListener(l);
	}

	/**
	 * Only stores the listener; swapClickListener reads it on each click.
	 */
	public void setOnSwapClickListener(OnClickListener l) {
		swapListener = l;
	}

	@Override
	public void onResume() {
		AnalystManager.validatePageEntry(getContext(), "jipiao.flightstatus");
		MobclickAgent.onEvent(getContext(), "home_flight_info");
	}

	@Override
	public void onPause() {
		AnalystManager.validatePageExit(getContext(), "jipiao.flightstatus");
	}
}
