/*
 * Shows five months from the current one as tappable day grids and hands a chosen day back to the
 * caller as result_tag plus date_selected_result, an int array of year, zero-based month and day.
 * onCreate reads the start day and modes from the intent, fills the CalendarMonthView rows through
 * layoutCalendarMonths, then scrolls to the month holding that day. A tap goes through
 * CalendarDaySelectedListener: with fares shown and both airport codes present it starts the
 * getflightwiththreecode query, and onQueryEnd returns the day only if flights came back;
 * otherwise the day is returned at once. selectedDate and loadingDialog are shared by the
 * listeners, the month views and the query callbacks.
 */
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

import unnamed.CalendarDate;
import unnamed.OnDaySelectListener;
import unnamed.FlightListResponse;
import unnamed.AppUtils;
import unnamed.LoadingDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import java.util.ArrayList;
import unnamed.CitiesDatabaseHelper;
import unnamed.DateLowestPrice;

public class SclCalendarActivity extends RootInputAnimActivity {
	/**
	 * Put unchanged into both result paths so the caller can tell which picker answered.
	 */
	private String resultTag;
	/**
	 * The day to open on: today unless the intent's date extra overrides it; month is zero-based,
	 * as in Calendar.
	 */
	private int year, month, day;
	/**
	 * Also copied into AppUtils.backPriceMode, and it makes refresh read
	 * AppUtils.reverseQushiPrices instead of AppUtils.qushiPrices.
	 */
	private boolean isBackPrice;// 是否显示返程价钱模式
	private boolean fromBackFlight;// 是否从返程选择过来的
	/**
	 * Always five views, filled in month order starting from the current month by
	 * layoutCalendarMonths.
	 */
	private CalendarMonthView[] calendarMonths;
	/**
	 * The day shown as chosen: seeded from the start day by the first setYearMonth call and
	 * replaced on each tap before the flight query starts, so onQueryEnd reads the tapped day.
	 */
	private CalendarDate selectedDate;
	private boolean showPrice;
	private String departCode, arriveCode;
	private LinearLayout monthContainer;
	private ScrollView scrollView;
	private Bitmap leftBitmap, rightBitmap;
	/**
	 * Non-null only while a flight query is awaited; onQueryEnd and onQueryError act on the answer
	 * only while it is set, so an answer arriving after the user cancelled is dropped.
	 */
	private LoadingDialog loadingDialog;// 日历选择的时间是否有效的读取对话框
	/**
	 * Created in onCreate on the screen's thread; the scroll task and the refresh after each tap
	 * are posted to it.
	 */
	private Handler handler2;

	@Override
	protected void onQueryStart(String apiName) {
		// The tap listener has usually shown the dialog already, and showLoadingDialog does
		// nothing when one exists, so no second dialog appears.
		if ("getflightwiththreecode".equals(apiName) && !isFinishing()) {
			AppUtils.updateLastFlightListResult(queryHelper, apiName);
			showLoadingDialog();
		}
	}

	@Override
	protected void onQueryEnd(String apiName, String result) {
		// Runs for both outcomes of the flight search and skips all work once the screen is
		// finishing.
		if ("getflightwiththreecode".equals(apiName) && !isFinishing()) {
			AppUtils.updateLastFlightListResult(queryHelper, apiName);
			boolean isBackFlight = AppUtils.backPriceMode;// 是否为返程的查询
			// The cache helper takes a one-based month, so a selectedDate.month of 0 is passed as
			// 1.
			if (selectedDate != null) {
				int[] date = { selectedDate.year, selectedDate.month, selectedDate.day };
				// 更新这些查询的日期协助缓存去价格是否变化了
				AppUtils.updateQushiPriceResultItem(isBackFlight, date[0],
						date[1] + 1, date[2]);
			}
			// Reached only while the dialog still stands; CalendarLoadingCancelListener nulls it
			// on cancel, so a cancelled search neither returns a day nor shows an alert.
			if (loadingDialog != null) {
				FlightListResponse response = new FlightListResponse(result);
				// Success needs both apicode 10000 and at least one flight; an empty list is
				// handled like a failure.
				if ("10000".equals(response.getApiCode())
						&& response.getFlightList().size() > 0) {
					// 调用清除缓存的数据：：
					AppUtils.clearSaveFlightListQueryParams(this);
					int[] date = { selectedDate.year, selectedDate.month,
							selectedDate.day };
					// 返回查询结果（至少有了一条航班）
					Intent intent = new Intent();
					intent.putExtra("result_tag", resultTag);
					// Same layout as the direct return in CalendarDaySelectedListener: year,
					// zero-based month, day.
					intent.putExtra("date_selected_result", date);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// The screen stays open after this alert, so the user can try another day.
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
			// Closed after either branch; nulling it lets the next tap create a fresh dialog.
			if (loadingDialog != null) {
				// 如果日历选择的时间点击了，请求航班列表信息接口失败或者成功，读取对话框都会消失
				loadingDialog.cancel();
				loadingDialog = null;
			}
		}
	}

	@Override
	protected void onQueryError(String apiName) {
		// Ignored once the user cancelled the dialog, since loadingDialog is then null.
		if ("getflightwiththreecode".equals(apiName) && !isFinishing()) {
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

	/**
	 * Creates the dialog only when none is up, so the tap listener and onQueryStart can both call
	 * it; cancelling it cancels the query through CalendarLoadingCancelListener.
	 */
	private void showLoadingDialog() {
		// 显示加载航班信息的对话框
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "正在加载航班信息",
					new CalendarLoadingCancelListener(this));
			loadingDialog.show();
		}
	}

	/**
	 * One listener shared by all five month views; it reads and writes this activity's state.
	 */
	private OnDaySelectListener dayListener = new CalendarDaySelectedListener(this);

	/**
	 * Posted after each tap to redraw all five months, since the old and new chosen days may lie
	 * in different months.
	 */
	private Runnable dayRunnable = new CalendarUpdateRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound to the thread running onCreate, the screen's thread, so work posted to it may
		// touch views.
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
		// Defaults to true, so fares and the flight check stay on unless the caller turns them
		// off.
		showPrice = getIntent().getBooleanExtra("show_price", true);
		isBackPrice = getIntent().getBooleanExtra("is_back_price", false);
		fromBackFlight = getIntent().getBooleanExtra("from_back_flight", false);
		// Shared through a static field so onQueryEnd tells the price cache which direction was
		// searched.
		AppUtils.backPriceMode = isBackPrice;
		departCode = getIntent().getStringExtra("depart");
		arriveCode = getIntent().getStringExtra("arrive");
		int[] date = getIntent().getIntArrayExtra("date");
		// Arrays shorter than three entries are ignored and today stays the start day.
		if (date != null && date.length >= 3) {
			year = date[0];
			month = date[1];
			day = date[2];
		}
		setContentView(R.layout.scl_calendar_activity);

		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		monthContainer = (LinearLayout) findViewById(R.id.month_container);

		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		// Callers coming from the return flight get the other title text.
		titleTextView.setText(fromBackFlight ? R.string.select_go_time
				: R.string.select_depart_time);

		((Button) findViewById(R.id.back_button))
				.setOnClickListener(new CalendarBackClickListener(this));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Each month spans the screen width less 4 dp, which CalendarMonthView splits into seven
		// day columns.
		calendarMonths = new CalendarMonthView[5];
		for (int i = 0; i < calendarMonths.length; i++) {
			calendarMonths[i] = new CalendarMonthView(this, this, dayRunnable, metrics.widthPixels
					- AppUtils.dp2px(this, 4.0f), dayListener);
		}
		// The offset is measured from the filled-in month views, so layout must come before the
		// scroll task is posted.
		final int position = layoutCalendarMonths();

		// The handler runs the task on the screen's thread, 10 ms from now.
		handler2.postDelayed(new CalendarScrollTask(this, position), 10);

		if (savedInstanceState != null) {
			// 如果是活动回收，直接finish
			finish();
		}
	}

	/**
	 * Refills the container with the five months and returns the pixel height of the months above
	 * the start day's month. Calendar.add rolls the year over, so from a current month index of 11
	 * the second view shows month 0 of the next year. Example: if the start day lies in the third
	 * view and the first two measure 300 and 250 px, the result is 550. When no view holds the
	 * start day, 0 is returned and the list stays at its top.
	 */
	private int layoutCalendarMonths() {
		monthContainer.removeAllViews();
		int top = 0, position = 0;
		for (int i = 0; i < calendarMonths.length; i++) {
			CalendarMonthView month = calendarMonths[i];
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, i);
			int year = calendar.get(Calendar.YEAR);
			int month2 = calendar.get(Calendar.MONTH);
			// 滚动位置为第一个setYearMonth返回true的月份之前的高度
			boolean simpleMode = month.setYearMonth(year, month2, this.year,
					this.month, day);
			monthContainer.addView(month);
			// If the first month matched, position stays 0 and later months may still add to top,
			// which no longer matters; 0 is then the right offset.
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

	/**
	 * Leaves without setting a result, so the caller receives RESULT_CANCELED.
	 */
	private static class CalendarBackClickListener implements View.OnClickListener {
		private final SclCalendarActivity activity;

		CalendarBackClickListener(SclCalendarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Scrolls to the month of the chosen day, on the screen's thread. */
	private static class CalendarScrollTask extends java.util.TimerTask {
		private final SclCalendarActivity activity;
		private final int position;

		CalendarScrollTask(SclCalendarActivity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		@Override
		public void run() {
			// Posting again keeps scrollTo on handler2's thread whichever thread calls run.
			activity.handler2.post(new Runnable() {
				@Override
				public void run() {
					activity.scrollView.scrollTo(0, position);
				}
			});
		}
	}

	/** Shows the chosen day in every month again. */
	private static class CalendarUpdateRunnable implements Runnable {
		private final SclCalendarActivity activity;

		CalendarUpdateRunnable(SclCalendarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// refresh rereads selectedDate, so the mark moves without rebuilding any grid.
			for (CalendarMonthView month : activity.calendarMonths) {
				month.refresh();
			}
		}
	}

	/**
	 * A day tapped: with fares shown, its flights are searched and the day goes back once some are
	 * found; without, the day goes back at once.
	 */
	private static class CalendarDaySelectedListener implements OnDaySelectListener {
		private final SclCalendarActivity activity;

		CalendarDaySelectedListener(SclCalendarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDaySelected(CalendarDate date) {
			// Stored before the query so onQueryEnd and the posted refresh both see the tapped
			// day.
			activity.selectedDate = date;
			activity.handler2.post(activity.dayRunnable);
			// Both airport codes are needed to search; without them even the fare mode returns the
			// day at once.
			if (activity.showPrice && !AppUtils.isEmpty(activity.departCode) && !AppUtils.isEmpty(activity.arriveCode)) {
				activity.showLoadingDialog();
				// The date goes out with a one-based month and no zero padding: month index 2 and
				// day 5 give year-3-5.
				activity.startQuery("getflightwiththreecode", "depart=?&arrive=?&date=?", new String[] {
						activity.departCode, activity.arriveCode, date.year + "-" + (date.month + 1) + "-" + date.day});
			} else {
				Intent intent = new Intent();
				intent.putExtra("result_tag", activity.resultTag);
				// Zero-based month, matching the array returned after a successful search.
				intent.putExtra("date_selected_result", new int[] {date.year, date.month, date.day});
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			}
		}
	}

	private static class CalendarLoadingCancelListener implements DialogInterface.OnCancelListener {
		private final SclCalendarActivity activity;

		CalendarLoadingCancelListener(SclCalendarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Nulling first makes onQueryEnd and onQueryError drop any answer that still arrives.
			activity.loadingDialog = null;
			activity.cancelQuery("getflightwiththreecode");
		}
	}

	private static class CalendarErrorDialogListener implements DialogInterface.OnClickListener {
		CalendarErrorDialogListener(SclCalendarActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only closes the alert; the calendar stays open for another pick.
			dialog.dismiss();
		}
	}

	private static class CalendarNoFlightDialogListener implements DialogInterface.OnClickListener {
		CalendarNoFlightDialogListener(SclCalendarActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Same as the error alert: the calendar stays open so a different day can be tapped.
			dialog.dismiss();
		}
	}

	/**
	 * One month: its title and a grid of days (a row a week, Sunday first); past days can't be
	 * chosen, the chosen day is marked, and with fares shown each day carries its lowest fare.
	 */
	private static class CalendarMonthView extends LinearLayout {
		private final SclCalendarActivity activity;
		private final Runnable updateRunnable;
		private final int width;
		private final OnDaySelectListener listener;
		/**
		 * Only real day buttons, in day order; the leading blank cells are left out.
		 */
		private final ArrayList<Button> dayButtons = new ArrayList<Button>();
		/**
		 * Year and zero-based month on show, kept for refresh and for each day's click handler.
		 */
		private int monthYear, monthIndex;

		CalendarMonthView(Context context, SclCalendarActivity activity, Runnable updateRunnable, int width,
				OnDaySelectListener listener) {
			super(context);
			this.activity = activity;
			this.updateRunnable = updateRunnable;
			this.width = width;
			this.listener = listener;
			setOrientation(VERTICAL);
		}

		/**
		 * Shows the month; returns whether the chosen day (year, month, day) lies in it.
		 */
		boolean setYearMonth(int year, int month, int selectedYear, int selectedMonth, int selectedDay) {
			monthYear = year;
			monthIndex = month;
			removeAllViews();
			dayButtons.clear();
			// The first view filled seeds the chosen day from the start day, so refresh can mark
			// it before any tap.
			if (activity.selectedDate == null) {
				activity.selectedDate = new CalendarDate(selectedYear, selectedMonth, selectedDay);
			}
			Context context = getContext();
			TextView title = new TextView(context);
			title.setText(year + "年" + (month + 1) + "月");
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setPadding(0, AppUtils.dp2px(context, 8), 0, AppUtils.dp2px(context, 8));
			addView(title);
			Calendar c = Calendar.getInstance();
			c.set(year, month, 1);
			// DAY_OF_WEEK runs from SUNDAY to SATURDAY, so offset is 0 to 6 blank cells before day
			// 1.
			int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Integer division; any remainder of the width stays unused at the end of each row.
			int cell = width / 7;
			LinearLayout row = null;
			// Example: a month starting on a Wednesday has offset 3; with 30 days that makes 33
			// cells, so five rows, the last holding five buttons.
			for (int i = 0; i < offset + days; i++) {
				if (i % 7 == 0) {
					row = new LinearLayout(context);
					addView(row);
				}
				Button button = new Button(context);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				button.setPadding(0, 0, 0, 0);
				row.addView(button, new LinearLayout.LayoutParams(cell, AppUtils.dp2px(context, 48)));
				if (i < offset) {
					// Invisible rather than gone, so the blank still takes a column and day 1
					// lands under its weekday.
					button.setVisibility(INVISIBLE);
					continue;
				}
				// With offset 3, cell 3 becomes day 1.
				final int day = i - offset + 1;
				// refresh reads the day number back from this tag.
				button.setTag(day);
				dayButtons.add(button);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// monthIndex stays zero-based in the CalendarDate sent to the listener.
						listener.onDaySelected(new CalendarDate(monthYear, monthIndex, day));
					}
				});
			}
			// Texts and colours all come from refresh, which CalendarUpdateRunnable also calls
			// after each tap.
			refresh();
			return selectedYear == year && selectedMonth == month;
		}

		/** Day texts, fares, enabled state and the chosen day's mark. */
		void refresh() {
			Calendar today = Calendar.getInstance();
			// The return list is used in return-price mode, the outbound list otherwise.
			ArrayList<DateLowestPrice> prices = activity.isBackPrice ? AppUtils.reverseQushiPrices : AppUtils.qushiPrices;
			for (Button button : dayButtons) {
				int day = (Integer) button.getTag();
				Calendar c = Calendar.getInstance();
				// Comparing the day's last second keeps today selectable: only days whose end has
				// passed count as past.
				c.set(monthYear, monthIndex, day, 23, 59, 59);
				boolean past = c.before(today);
				String text = String.valueOf(day);
				if (activity.showPrice && !past) {
					DateLowestPrice key = new DateLowestPrice();
					key.year = monthYear;
					// The price list is keyed by a one-based month, the same form onQueryEnd
					// passes to the cache update.
					key.month = monthIndex + 1;
					key.day = day;
					int index = prices.indexOf(key);
					// A found entry with an empty price adds no fare line, leaving just the day
					// number.
					if (index >= 0 && !AppUtils.isEmpty(prices.get(index).price)) {
						text += "\n￥" + prices.get(index).price;
					}
				}
				button.setText(text);
				button.setEnabled(!past);
				boolean selected = activity.selectedDate != null && activity.selectedDate.isSameDay(monthYear, monthIndex, day);
				button.setBackgroundColor(selected ? 0xff0b6ac4 : Color.WHITE);
				// Chosen wins over past: a chosen past day shows white on blue, though it stays
				// disabled.
				button.setTextColor(selected ? Color.WHITE : past ? Color.LTGRAY : Color.BLACK);
			}
		}

		int getViewHeight() {
			// Every child after the title is one week row; a month needing six rows measures 6 ×
			// 48 dp plus 36 dp for the title, 324 dp in all.
			int rows = getChildCount() - 1;
			return AppUtils.dp2px(getContext(), 48) * rows + AppUtils.dp2px(getContext(), 36);
		}
	}
}
