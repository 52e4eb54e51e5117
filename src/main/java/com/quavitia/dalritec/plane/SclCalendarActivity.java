package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Timer;

import unnamed.CalendarBackClickListener;
import unnamed.CalendarScrollTask;
import unnamed.CalendarUpdateRunnable;
import unnamed.CalendarDaySelectedListener;
import unnamed.CalendarLoadingCancelListener;
import unnamed.CalendarErrorDialogListener;
import unnamed.CalendarNoFlightDialogListener;
import unnamed.CalendarDate;
import unnamed.OnDaySelectListener;
import unnamed.CalendarMonthView;
import unnamed.FlightListResponse;
import unnamed.AppUtils;
import unnamed.LoadingDialog;

/**
 * Picks a travel date from five consecutive months, starting with the current month. The chosen
 * day is returned only after a flight query for it finds at least one flight.
 */
public class SclCalendarActivity extends RootInputAnimActivity {
	private String resultTag;
	private int year, month, day;
	private boolean isBackPrice;// 是否显示返程价钱模式
	private boolean fromBackFlight;// 是否从返程选择过来的
	private CalendarMonthView[] calendarMonths;
	private CalendarDate selectedDate;
	private boolean showPrice;
	private String departCode, arriveCode;
	private LinearLayout monthContainer;
	private ScrollView scrollView;
	private Bitmap leftBitmap, rightBitmap;
	private LoadingDialog loadingDialog;// 日历选择的时间是否有效的读取对话框
	private Handler handler2;

	@Override
	protected void onQueryStart(String apiName) {
		// Only the three-code flight query is handled, and only while the screen is not finishing.
		if ("getflightwiththreecode".equals(apiName) && !finished) {
			AppUtils.updateLastFlightListResult(queryHelper, apiName);
			showLoadingDialog();
		}
	}

	@Override
	protected void onQueryEnd(String apiName, String result) {
		if ("getflightwiththreecode".equals(apiName) && !finished) {
			AppUtils.updateLastFlightListResult(queryHelper, apiName);
			boolean isBackFlight = AppUtils.backPriceMode;// 是否为返程的查询
			if (selectedDate != null) {
				// The price cache gets month + 1. The result intent below carries
				// selectedDate.month unchanged.
				int[] date = { selectedDate.year, selectedDate.month, selectedDate.day };
				// 更新这些查询的日期协助缓存去价格是否变化了
				AppUtils.updateQushiPriceResultItem(isBackFlight, date[0],
						date[1] + 1, date[2]);
			}
			// A null dialog means no day-selection query is awaited, so nothing past the cache
			// update happens.
			if (loadingDialog != null) {
				FlightListResponse response = new FlightListResponse(result);
				// Success needs apicode "10000" as a string and a non-empty flight list. An empty
				// list is handled like a failure.
				if ("10000".equals(response.getApiCode())
						&& response.getFlightList().size() > 0) {
					// 调用清除缓存的数据：：
					AppUtils.clearSaveFlightListQueryParams(this);
					int[] date = { selectedDate.year, selectedDate.month,
							selectedDate.day };
					// 返回查询结果（至少有了一条航班）
					Intent intent = new Intent();
					intent.putExtra("result_tag", resultTag);
					intent.putExtra("date_selected_result", date);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// With no flights, the backed-up flight list result is restored and the user
					// stays on the calendar.
					AppUtils.restoreLastFlightListResultFromBackup();
					AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.setMessage("没有搜索到符合您的搜索条件的航班");
					dialog.setButton("确定", new CalendarNoFlightDialogListener(this));
					dialog.show();
					if (AppUtils.umengEnabled) {
						/* 提交flight_list_return_fail统计事件 */
						MobclickAgent.onEvent(this, "flight_list_return_fail");
					}
				}
			}
			// The dialog is dismissed on both success and no-flight outcomes, including after
			// finish().
			if (loadingDialog != null) {
				// 如果日历选择的时间点击了，请求航班列表信息接口失败或者成功，读取对话框都会消失
				loadingDialog.cancel();
				loadingDialog = null;
			}
		}
	}

	@Override
	protected void onQueryError(String apiName) {
		if ("getflightwiththreecode".equals(apiName) && !finished) {
			// Errors are shown only for a query this screen is still waiting on.
			if (loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog = null;
				AppUtils.restoreLastFlightListResultFromBackup();
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("没有搜索到符合您的搜索条件的航班");
				dialog.setButton("确定", new CalendarErrorDialogListener(this));
				dialog.show();
				if (AppUtils.umengEnabled) {
					/* 提交flight_list_return_fail统计事件 */
					MobclickAgent.onEvent(this, "flight_list_return_fail");
				}
			}
		}
	}

	private void showLoadingDialog() {
		// 显示加载航班信息的对话框
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "正在加载航班信息",
					new CalendarLoadingCancelListener(this));
			loadingDialog.show();
		}
	}

	private OnDaySelectListener dayListener = new CalendarDaySelectedListener(this);

	private Runnable dayRunnable = new CalendarUpdateRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler2 = new Handler();
		leftBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.left_days_count_panel);
		rightBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.right_days_count_panel);
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		resultTag = getIntent().getStringExtra("result_tag");
		showPrice = getIntent().getBooleanExtra("show_price", true);
		isBackPrice = getIntent().getBooleanExtra("is_back_price", false);
		fromBackFlight = getIntent().getBooleanExtra("from_back_flight", false);
		// This is global state, and onQueryEnd reads it back to tag the cache update. It must be
		// set before any query starts.
		AppUtils.backPriceMode = isBackPrice;
		departCode = getIntent().getStringExtra("depart");
		arriveCode = getIntent().getStringExtra("arrive");
		// The date extra overrides today only when it has at least three entries. The month is in
		// Calendar.MONTH form, counting from 0.
		int[] date = getIntent().getIntArrayExtra("date");
		if (date != null && date.length >= 3) {
			year = date[0];
			month = date[1];
			day = date[2];
		}
		setContentView(R.layout.scl_calendar_activity);

		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		monthContainer = (LinearLayout) findViewById(R.id.month_container);

		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText(fromBackFlight ? R.string.select_go_time
				: R.string.select_depart_time);

		((Button) findViewById(R.id.back_button))
				.setOnClickListener(new CalendarBackClickListener(this));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		calendarMonths = new CalendarMonthView[5];
		for (int i = 0; i < calendarMonths.length; i++) {
			// Each month is 4dp narrower than the screen.
			calendarMonths[i] = new CalendarMonthView(this, this, dayRunnable, metrics.widthPixels
					- AppUtils.dp2px(this, 4.0f), dayListener);
		}
		final int position = layoutCalendarMonths();

		// A Timer runs its task on a background thread, 10 ms from now.
		new Timer().schedule(new CalendarScrollTask(this, position), 10);

		// A recreated instance closes at once instead of rebuilding its state.
		if (savedInstanceState != null) {
			// 如果是活动回收，直接finish
			finish();
		}
	}

	/**
	 * Returns the scroll offset in pixels. This is the summed height of the months before the
	 * first one whose setYearMonth returns true, or 0 if none does.
	 */
	private int layoutCalendarMonths() {
		monthContainer.removeAllViews();
		int top = 0, position = 0;
		for (int i = 0; i < calendarMonths.length; i++) {
			CalendarMonthView month = calendarMonths[i];
			Calendar calendar = Calendar.getInstance();
			// Months always count from the real current month, not the selected one. Calendar.add
			// rolls the year, so November + 2 gives January of the next year.
			calendar.add(Calendar.MONTH, i);
			int year = calendar.get(Calendar.YEAR);
			int month2 = calendar.get(Calendar.MONTH);
			// 滚动位置为第一个setYearMonth返回true的月份之前的高度
			boolean simpleMode = month.setYearMonth(year, month2, this.year,
					this.month, day);
			monthContainer.addView(month);
			if (position == 0) {
				if (simpleMode) {
					position = top;
				} else {
					top += month.getViewHeight();
				}
			}
		}
		return position;
	}
}
