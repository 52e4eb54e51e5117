/*
 * Manages two calendar screens for picking the outbound and return dates of a round trip. The open
 * methods start PlaneGoSelectDateActivity or PlaneBackSelectDateActivity with the current dates as
 * three or six dash-separated parts, plus the class name of the caller. That name is the key into
 * the static dateCallbacks map filled by registerCallback, so results return to the screen that
 * registered. Two fair ReentrantLocks are taken with tryLock on open and released when a range is
 * chosen or the screen finishes, so open calls do nothing while a screen is already open. Static
 * fields track the live screens, so choosing a return date can close the outbound calendar.
 */
package com.quavitia.plane2.ui.activity.round.dateselector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quavitia.framework.module.analyst.AnalystLog;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.PlaneSelectDateModel;
import com.quavitia.plane.PlaneSelectDateActivity;
import com.quavitia.plane2.bean.PlaneSelectedDate;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.utils.ActivityNavigator;
import com.quavitia.plane2.utils.Direction;
import com.quavitia.plane2.utils.ParseUtils;
import com.quavitia.dalritec.plane.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class PlaneRoundDateSelector {

	public interface DateSelectListener {
		public void onDateSelected(PlaneSelectedDate go);

		public void onDateRangeSelected(PlaneSelectedDate go,
				PlaneSelectedDate back);
	}

	/**
	 * Keyed by the class name of the activity that was current when registerCallback ran;
	 * registering again from the same class replaces the earlier listener.
	 */
	private static Map<String, DateSelectListener> dateCallbacks = new HashMap<String, PlaneRoundDateSelector.DateSelectListener>();

	private static Toast toast;

	/**
	 * Set in onResume and cleared in onDestroy and finish; backActivity follows the same pattern
	 * for the return calendar.
	 */
	private static PlaneSelectDateActivity goActivity = null;

	private static PlaneSelectDateActivity backActivity = null;

	/**
	 * Timer tasks run on a background thread, so cancelling the toast goes through this Handler,
	 * which runs on the looper of the thread that loaded this class; message what 1 cancels the
	 * toast shown last.
	 */
	private static Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				toast.cancel();
				break;
			}
		}
	};

	private static PlaneRoundDateSelector instance = new PlaneRoundDateSelector();

	/**
	 * Locked by the matching open method and released only through unlockSafely, from the
	 * calendar's listener or finish.
	 */
	private static ReentrantLock goLock = new ReentrantLock(true);
	private static ReentrantLock backLock = new ReentrantLock(true);

	/**
	 * Every construction finishes any calendar screen still recorded in the static fields.
	 */
	private PlaneRoundDateSelector() {
		closeActivities();
	}

	private void closeActivities() {
		if (goActivity != null) {
			goActivity.finish();
			goActivity = null;
		}

		if (backActivity != null) {
			backActivity.finish();
			backActivity = null;
		}
	}

	/**
	 * Returns a new object on each call, so every call also closes any open go or back calendar
	 * through the constructor.
	 */
	public static PlaneRoundDateSelector getInstance() {
		return new PlaneRoundDateSelector();
	}

	/**
	 * Must be called while the registering activity is the one ActivityNavigator reports as
	 * current, because its class name has to match the "className" extra the calendars receive.
	 */
	public void registerCallback(final DateSelectListener l) {
		dateCallbacks.put(ActivityNavigator.getCurrentActivity().getClass()
				.getName(), l);
	}

	/**
	 * Remembers which screen opened the outbound calendar, so a return calendar opened from the
	 * outbound calendar can report to that screen.
	 */
	private static String goClassName = "";

	public void openGoSelectDate(PlaneSelectedDate selectedDate,
			PlaneSelectedDate selectedDateTo) {
		// If another thread holds the lock, tryLock returns false and the request is dropped
		// silently; the same happens when this thread already holds it.
		if (!goLock.isHeldByCurrentThread()) {
			boolean wid = goLock.tryLock();
			if (wid) {
				goClassName = AppContextUtils.getCurrentContext().getClass()
						.getName();
				Intent i = new Intent(AppContextUtils.getCurrentContext(),
						PlaneGoSelectDateActivity.class);
				// A single date gives three dash-separated parts, and appending the second date
				// gives six; parseSelectedDate handles only those two counts.
				String params = selectedDate.toString();
				if (selectedDateTo != null) {
					params += "-" + selectedDateTo.toString();
				}
				i.putExtra("PlaneSelectDateActivity.SelectedDate",
						params);
				i.putExtra("className", goClassName);
				AppContextUtils.getCurrentContext().startActivity(i);
			}
		}
	}

	public void openBackSelectDate(PlaneSelectedDate selectedDate,
			PlaneSelectedDate selectedDateTo, final String toastStr) {
		if (!backLock.isHeldByCurrentThread()) {
			boolean wid = backLock.tryLock();
			if (wid) {
				Intent i = new Intent(AppContextUtils.getCurrentContext(),
						PlaneBackSelectDateActivity.class);
				String params = selectedDate.toString();
				if (selectedDateTo != null) {
					params += "-" + selectedDateTo.toString();
				}
				i.putExtra("PlaneSelectDateActivity.SelectedDate",
						params);
				// When the caller is the outbound calendar itself, the saved goClassName is passed
				// instead, so onDateRangeSelected reaches the originally registered screen and not
				// the calendar.
				i.putExtra(
						"className",
						AppContextUtils.getCurrentContext().getClass().getName()
								.equals(PlaneGoSelectDateActivity.class.getName()) ? goClassName
								: AppContextUtils.getCurrentContext()
										.getClass().getName());
				AppContextUtils.getCurrentContext().startActivity(i);

				// The optional toast is shown right after launch and cancelled 3000 ms later
				// through toastHandler.
				if (toastStr != null) {
					toast = ToastUtils.makeToast(toastStr);
					toast.show();
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							timer.cancel();
							// Handler发送取消Toast的消息
							Message message = new Message();
							message.what = 1;
							toastHandler.sendMessage(message);
						}
					}, 3000);
				}

			}
		}
	}

	/**
	 * Leaves clearing the field and releasing goLock to the activity's own finish override.
	 */
	public void closeGoSelectDate() {
		if (goActivity != null) {
			goActivity.finish();
		}
	}

	public static class PlaneGoSelectDateActivity extends
			PlaneRoundSelectDateActivity {

		/**
		 * 用上一个activity的class name来找到callback
		 */
		private String className = "";

		@Override
		protected void parseSelectedDate() {
			// Always range mode; three parts set only the start, six parts set start and end, and
			// any other count leaves the fields unchanged. Months drop by one to fit Calendar's
			// zero-based months, so "5" becomes 4. The three-part branch uses Integer.parseInt,
			// which throws on non-numeric text, while ParseUtils falls back to 0.
			singleSelect = false;
			String selectedDate = getIntent().getStringExtra(
					"PlaneSelectDateActivity.SelectedDate");
			String selectedDates[] = selectedDate.split("-");
			if (selectedDates != null) {
				if (selectedDates.length == 3) {
					startYear = Integer.parseInt(selectedDates[0]);
					startMonth = Integer.parseInt(selectedDates[1]) - 1;
					startDay = Integer.parseInt(selectedDates[2]);
				} else if (selectedDates.length == 6) {
					startYear = ParseUtils.parseInt(selectedDates[0], 0);
					startMonth = ParseUtils.parseInt(selectedDates[1], 0) - 1;
					startDay = ParseUtils.parseInt(selectedDates[2], 0);
					endYear = ParseUtils.parseInt(selectedDates[3], 0);
					endMonth = ParseUtils.parseInt(selectedDates[4], 0) - 1;
					endDay = ParseUtils.parseInt(selectedDates[5], 0);
				}
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate so the value is already in place while the parent's
			// onCreate runs.
			tripType = Direction.FORWARD;
			super.onCreate(savedInstanceState);

			// Only present when the screen is started through openGoSelectDate, which always adds
			// this extra.
			className = getIntent().getExtras().getString("className");
			titleView.setTitle(getResources().getString(
					R.string.title_plane_select_date_go_title));
		}

		@Override
		protected PlaneSelectDateActivity.DateSelectListener createDateSelectListener() {
			return new PlaneSelectDateActivity.DateSelectListener() {

				@Override
				public void onDateSelected(int startYear, int startMonth,
						int startDay, int endYear, int endMonth, int endDay) {
					// Selected flag 4 adds an analytics event before the selection is handled.
					if (selectedFlag == 4) {
						AnalystManager.trackPage(analyticsPage,
								"resultpage_calendar_click_date");
					}

					computeScrollOffset();

					PlaneSelectDateModel dateModel = (PlaneSelectDateModel) getModel();
					if (singleSelect) {
						dateModel
								.broadcastSelectedDate(
										new int[] { startYear, startMonth,
												startDay },
										getIntent()
												.getIntExtra(
														"PlaneSelectDateActivity.SelectedFlag",
														0));
					} else {
						// Releases goLock before broadcasting so the outbound calendar can be
						// opened again; in range mode only the start date reaches the registered
						// listener, through onDateSelected.
						unlockSafely(goLock);
						dateModel
								.broadcastSelectedDate(
										new int[] { startYear, startMonth,
												startDay, endYear, endMonth,
												endDay },
										getIntent()
												.getIntExtra(
														"PlaneSelectDateActivity.SelectedFlag",
														0));

						PlaneSelectedDate goDate = PlaneSelectedDate
								.newInstance(new int[] { startYear, startMonth,
										startDay });
						PlaneSelectedDate
								.newInstance(new int[] { endYear, endMonth,
										endDay });

						// If no listener was registered under className, nothing is delivered.
						if (dateCallbacks.containsKey(className)) {
							dateCallbacks.get(
									className).onDateSelected(goDate);
						}
					}
				}
			};
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Recorded on every resume so the static reference points at the visible instance.
			goActivity = this;
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			goActivity = null;
		}

		@Override
		public void finish() {
			// Overriding finish means every path that closes this screen frees goLock, letting
			// openGoSelectDate work again.
			super.finish();
			unlockSafely(goLock);

			goActivity = null;
		}
	}

	public static class PlaneBackSelectDateActivity extends
			PlaneRoundSelectDateActivity {

		private String className = "";

		@Override
		protected void parseSelectedDate() {
			singleSelect = false;
			String selectedDate = getIntent().getStringExtra(
					"PlaneSelectDateActivity.SelectedDate");
			String selectedDates[] = selectedDate.split("-");
			if (selectedDates != null) {
				if (selectedDates.length == 3) {
					startYear = ParseUtils.parseInt(selectedDates[0], 0);
					startMonth = ParseUtils.parseInt(selectedDates[1], 0) - 1;
					startDay = ParseUtils.parseInt(selectedDates[2], 0);
				} else if (selectedDates.length == 6) {
					startYear = ParseUtils.parseInt(selectedDates[0], 0);
					startMonth = ParseUtils.parseInt(selectedDates[1], 0) - 1;
					startDay = ParseUtils.parseInt(selectedDates[2], 0);
					endYear = ParseUtils.parseInt(selectedDates[3], 0);
					endMonth = ParseUtils.parseInt(selectedDates[4], 0) - 1;
					endDay = ParseUtils.parseInt(selectedDates[5], 0);
				}
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			tripType = Direction.BACKWARD;
			super.onCreate(savedInstanceState);

			className = getIntent().getExtras().getString("className");

			titleView.setTitle(getResources().getString(
					R.string.title_plane_select_date_back_title));
		}

		/**
		 * Rebuilds the month views; block i shows the start month shifted by i months. It returns
		 * the summed height of the blocks before the first one that bindMonthRange reports as
		 * selected. For example, with heights 300 and 320 and the selection in the third block, it
		 * returns 620.
		 */
		@Override
		protected int layoutMonths() {
			contentLayout.removeAllViews();

			int height = 0;
			int scrollTop = 0;

			for (int i = 0; i < monthBlocks.length; i++) {
				MonthBlock monthBlock = monthBlocks[i];

				// A new calendar is built each pass from the start date, with the time cleared to
				// midnight, and then moved forward i months.
				Calendar c = DateUtils.getCalendar();
				c.set(startYear, startMonth, startDay);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				c.add(Calendar.MONTH, i);

				boolean isSelectedTop = false;
				if (singleSelect) {
					isSelectedTop = monthBlock.bindMonth(c.get(c.YEAR),
							c.get(c.MONTH), startYear, startMonth, startDay);
				} else {
					isSelectedTop = monthBlock.bindMonthRange(c.get(c.YEAR),
							c.get(c.MONTH), startYear, startMonth, startDay,
							endYear, endMonth, endDay);
				}
				contentLayout.addView(monthBlock);

				// scrollTop 为 0 时继续累加未选中月份的高度
				if (scrollTop == 0) {
					if (isSelectedTop) {
						scrollTop = height;
					} else {
						height += monthBlock.getViewHeight();
					}
				}
			}

			return scrollTop;
		}

		/**
		 * Computes the same offset as layoutMonths but only refreshes selection state through
		 * updateSelection, without rebuilding the views.
		 */
		@Override
		protected int computeScrollOffset() {
			int height = 0;
			int scrollTop = 0;

			for (int i = 0; i < monthBlocks.length; i++) {
				MonthBlock monthBlock = monthBlocks[i];

				Calendar c = DateUtils.getCalendar();
				c.set(startYear, startMonth, startDay);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				c.add(Calendar.MONTH, i);

				boolean isSelectedTop = monthBlock.updateSelection(
						c.get(c.YEAR), c.get(c.MONTH));

				if (scrollTop == 0) {
					if (isSelectedTop) {
						scrollTop = height;
					} else {
						height += monthBlock.getViewHeight();
					}
				}
			}

			return scrollTop;
		}

		@Override
		protected PlaneSelectDateActivity.DateSelectListener createDateSelectListener() {
			return new PlaneSelectDateActivity.DateSelectListener() {

				@Override
				public void onDateSelected(int startYear, int startMonth,
						int startDay, int endYear, int endMonth, int endDay) {
					if (selectedFlag == 4) {
						AnalystManager.trackPage(analyticsPage,
								"resultpage_calendar_click_date");
					}

					computeScrollOffset();

					PlaneSelectDateModel dateModel = (PlaneSelectDateModel) getModel();
					if (singleSelect) {
						dateModel
								.broadcastSelectedDate(
										new int[] { startYear, startMonth,
												startDay },
										getIntent()
												.getIntExtra(
														"PlaneSelectDateActivity.SelectedFlag",
														0));
					} else {
						// Frees backLock before broadcasting so the return calendar can be
						// reopened after a selection.
						unlockSafely(backLock);
						dateModel
								.broadcastSelectedDate(
										new int[] { startYear, startMonth,
												startDay, endYear, endMonth,
												endDay },
										getIntent()
												.getIntExtra(
														"PlaneSelectDateActivity.SelectedFlag",
														0));

						PlaneSelectedDate goDate = PlaneSelectedDate
								.newInstance(new int[] { startYear, startMonth,
										startDay });
						PlaneSelectedDate backDate = PlaneSelectedDate
								.newInstance(new int[] { endYear, endMonth,
										endDay });

						// Unlike the outbound calendar, this one hands both dates to
						// onDateRangeSelected.
						if (dateCallbacks.containsKey(className)) {
							dateCallbacks.get(className).onDateRangeSelected(
									goDate, backDate);
						}
					}

					// 关闭去程
					if (goActivity != null) {
						goActivity.setVisible(false);
						goActivity.finish();
					}

					// The return calendar closes itself 300 ms after the selection, from the timer
					// thread.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							timer.cancel();
							finish();
						}
					}, 300);
				}
			};
		}

		@Override
		protected void onResume() {
			super.onResume();
			backActivity = this;
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			backActivity = null;
		}

		@Override
		public void finish() {
			super.finish();
			unlockSafely(backLock);
			backActivity = null;
		}
	}

	/**
	 * Unlocks only when the lock is held; an unlock from a thread that does not own the lock
	 * throws IllegalMonitorStateException, which is caught and logged here.
	 */
	private static void unlockSafely(ReentrantLock lock) {
		try {
			if (lock.isLocked()) {
				lock.unlock();
			}
		} catch (Exception ex) {
			AnalystLog.logError("unlock exception:" + ex.getMessage());
		}
	}

}
