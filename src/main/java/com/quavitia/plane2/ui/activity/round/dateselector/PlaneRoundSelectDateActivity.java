/*
 * Shows a round-trip flight date picker by reusing the base date-selection activity and supplying
 * its own month view, which draws each day of a month in a seven-column grid, tags the outbound
 * and return days, and turns taps into date changes. The activity object holds the current start
 * and end dates. layoutMonth builds the day items and sizes the view, updateSelection rewrites
 * those same items after the dates change, onTouchEvent updates the stored dates and notifies
 * listeners, and onDraw paints the result. An end date of all zeros means only a start date is
 * set.
 */
package com.quavitia.plane2.ui.activity.round.dateselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.quavitia.core.util.AppUtils;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.PlaneSelectDateModel;
import com.quavitia.plane.PlaneSelectDateActivity;
import com.quavitia.plane2.utils.Direction;

import java.util.Calendar;
import java.util.Date;

public class PlaneRoundSelectDateActivity extends PlaneSelectDateActivity {

	/**
	 * Controls how a tap is read in range mode: FORWARD makes the tap a new start date, and any
	 * other value, null included, treats it as the return date. It also decides whether toDate
	 * yields a cut-off date for marking past days.
	 */
	protected Direction tripType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is written into the launching intent before the base onCreate runs, so it is
		// already in place while the base class sets itself up.
		getIntent().putExtra("show_price", false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected MonthView createMonthView(Context context,
			Runnable loadPrevious, int contextWidth,
			ItemClickListener listener, DateSelectListener dateSelectedListener, PlaneSelectDateModel dateModel) {
		MonthView monthView = new RoundCalendarView(context, loadPrevious,
				listener, dateSelectedListener, dateModel);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contextWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		monthView.setLayoutParams(params);
		return monthView;
	}

	public class RoundCalendarView extends MonthView {

		private Paint labelPaint = new Paint();

		public RoundCalendarView(Context context, Runnable loadPrevious,
				ItemClickListener listener, DateSelectListener dateSelectedListener, PlaneSelectDateModel dateModel) {
			super(context, loadPrevious, listener, dateSelectedListener, dateModel);

			labelPaint.setAntiAlias(true);
			labelPaint.setTextAlign(Paint.Align.CENTER);
			labelPaint.setTextSize(AppUtils.dpToPx(context, 12));
			labelPaint.setColor(Color.WHITE);
		}

		@Override
		public boolean updateSelection(int year, int month) {

			boolean accurate = false;
			Calendar calendar = DateUtils.getCalendar();
			calendar.set(year, month, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			// Start and end are built as midnight calendars so that each day can be matched
			// against them by exact millisecond value.
			Calendar start = DateUtils.getCalendar();
			start.set(activity.getStartYear(), activity.getStartMonth(),
					activity.getStartDay(), 0, 0, 0);
			start.set(Calendar.MILLISECOND, 0);

			Calendar end = DateUtils.getCalendar();
			end.set(activity.getEndYear(), activity.getEndMonth(),
					activity.getEndDay(), 0, 0, 0);
			end.set(Calendar.MILLISECOND, 0);
			for (DayItem day : dayItems) {
				day.year = calendar.get(Calendar.YEAR);
				day.month = calendar.get(Calendar.MONTH);
				day.day = calendar.get(Calendar.DATE);
				// Calendar counts Sunday as 1, so subtracting 1 gives a Sunday-based column from 0
				// to 6, in the same order as the header in onDraw.
				day.weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				day.setStatus(0);
				// In single-select mode only the start day is marked, with status 1. Otherwise the
				// start gets status 1, the end gets 2, and a day that is both gets 3.
				if (activity.isSingleSelect()) {
					day.selected = (activity.getStartYear() == day.year
							&& activity.getStartMonth() == day.month && activity
								.getStartDay() == day.day);
					day.setStatus(day.selected ? 1
							: 0);
				} else {
					Calendar dayCalendar = DateUtils.getCalendar();
					dayCalendar.set(day.year, day.month, day.day, 0, 0, 0);
					dayCalendar.set(Calendar.MILLISECOND, 0);

					long dayTime = dayCalendar.getTimeInMillis();
					long startTime = start.getTimeInMillis();
					long endTime = end.getTimeInMillis();

					day.selected = ((activity.getStartDay()) == day.day
							&& (activity.getStartMonth()) == day.month && activity
								.getStartYear() == day.year)
							|| ((activity.getEndDay()) == day.day
									&& (activity.getEndMonth()) == day.month && activity
										.getEndYear() == day.year);

					day.setStatus(dayTime == startTime ? 1
							: (dayTime == endTime ? 2
									: 0));
					// When start and end fall on the same day, status 3 replaces the earlier value
					// so that onDraw shows the combined tag.
					if (dayTime == startTime && dayTime == endTime) {
						day.setStatus(3);
					}
				}
				day.updateLabel();
				// Days before the start date are marked past. When tripType is FORWARD, toDate
				// returns null and what counts as past is left to markPast.
				day.markPast(toDate(activity.getStartYear(),
						activity.getStartMonth(), activity.getStartDay()));
				if (activity.hasPriceInfo()) {
					// The model takes a 1-based month, hence month+1: March, which is Calendar
					// value 2, is looked up as 3.
					String price=activity.getDateModel().getPrice(day.year, day.month+1, day.day, false, null);
					day.setPrice(price);
				}
				if(!accurate && day.selected){
					accurate = true;
				}
				calendar.add(Calendar.DATE, 1);
			}
			postInvalidate();
			return accurate;
		}

		@Override
		public boolean layoutMonth(int year, int month, int startYear,
				int startMonth, int startDay, int endYear, int endMonth,
				int endDay) {

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
			boolean singleSelect = (endDay == 0 && endMonth == 0 && endYear == 0);

			// The width is split into seven equal square cells, so a width of 1080 pixels gives
			// cells of about 154.3 pixels on each side.
			cellWidth = layoutParams.width / 7.0f;
			cellHeight = cellWidth * 1.0f;
			dayItems.clear();
			int rowNo = 0;
			Calendar calendar = DateUtils.getCalendar();
			calendar.set(year, month, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			int m = calendar.get(Calendar.MONTH);

			Calendar start = DateUtils.getCalendar();
			start.set(startYear, startMonth, startDay, 0, 0, 0);
			start.set(Calendar.MILLISECOND, 0);

			Calendar end = DateUtils.getCalendar();
			end.set(endYear, endMonth, endDay, 0, 0, 0);
			end.set(Calendar.MILLISECOND, 0);

			boolean accurate = false;
			// The loop stops once adding a day rolls the calendar into the next month, so it
			// produces 28 to 31 items.
			while (m == month) {
				DayItem item = new DayItem();
				item.year = calendar.get(Calendar.YEAR);
				item.month = calendar.get(Calendar.MONTH);
				item.day = calendar.get(Calendar.DATE);
				item.weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				if (singleSelect) {
					item.selected = (startDay == item.day
							&& startMonth == item.month && startYear == item.year);
					item.setStatus(item.selected ? 1
							: 0);
				} else {
					
					long calendarTime = calendar.getTimeInMillis();
					long startTime = start.getTimeInMillis();
					long endTime = end.getTimeInMillis();

					item.selected = ((startDay == item.day && startMonth == item.month && startYear == item.year)
							|| (endDay == item.day && endMonth == item.month && endYear == item.year));

					item.setStatus(calendarTime == startTime ? 1
							: (calendarTime == endTime ? 2
									: 0));
					if (calendarTime == startTime && calendarTime == endTime) {
						item.setStatus(3);
					}
				}
				// A new row starts at each Sunday unless that Sunday is the first of the month.
				// For a month that begins on a Wednesday, days 1 to 4 sit in row 0 and Sunday the
				// 5th opens row 1.
				if (item.day != 1 && item.weekday == 0) {
					rowNo++;
				}
				item.row = rowNo;
				item.dayX = cellWidth / 2.0f + (cellWidth * item.weekday);
				item.dayY = topOffset + (cellHeight / 2.0f)
						+ (cellHeight * item.row) + (topPadding)
						+ (dayPaint.getTextSize() / 3);
				item.priceX = cellWidth / 2.0f + (cellWidth * item.weekday);
				item.priceY = topOffset + (cellHeight / 2.0f)
						+ (cellHeight * item.row) + (topPadding);
				item.tagX = cellWidth / 2.0f + (cellWidth * item.weekday);
				// The tag sits near the bottom of the cell, raised by three quarters of the price
				// text size (size / 12 * 9).
				item.tagY = topOffset + cellHeight * (item.row + 1)
						+ topPadding - (priceTextPaint.getTextSize() / 12 * 9);
				item.cellRect.set((int) (cellWidth * item.weekday), topOffset
						+ ((int) (cellHeight * item.row + topPadding)),
						(int) (cellWidth * (item.weekday + 1)), topOffset
								+ ((int) (cellHeight * (item.row + 1) + topPadding)));

				item.tagTextX = item.cellRect.left
						+ (tagPaint.getTextSize() * 1.5f);
				item.tagTextY = item.cellRect.top
						+ (tagPaint.getTextSize() * 1.5f);

				item.subtitleX = cellWidth / 2.0f + (cellWidth * item.weekday);
				item.subtitleY = cellHeight * (item.row + 1f) + topPadding
						- subtitlePaint.getTextSize() / 12 * 9;

				// These values replace the price anchor set a few lines above, and onDraw uses
				// them to place the trip tag.
				item.priceX = cellWidth / 2.0f + (cellWidth * item.weekday);
				item.priceY = (cellHeight * item.row) + topPadding
						+ cellHeight / 2.0f;
				item.updateLabel();
				item.markPast(toDate(startYear, startMonth, startDay));
				if (activity.hasPriceInfo()) {
					String price=activity.getDateModel().getPrice(item.year, item.month+1, item.day, false, null);
					item.setPrice(price);
				}
				dayItems.add(item);
				if(!accurate && item.selected){
					accurate = true;
				}
				calendar.add(Calendar.DATE, 1);
				m = calendar.get(Calendar.MONTH);
			}
			// The height is one cell per row plus one extra cell. A month spanning five rows
			// (rowNo 4) gets six cell heights, and topPadding is added on top.
			float dateHeight = (cellHeight * (rowNo + 1)) + cellHeight;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					layoutParams.width, (int) dateHeight + topPadding);
			params.bottomMargin = AppUtils.dpToPx(context, 15);
			setLayoutParams(params);
			viewHeight = params.height;
			// rect covers the header band, inset by one pixel on each side, and onDraw fills it
			// behind the weekday names.
			rect.set(1, 0, params.width - 1, topPadding);

			return accurate;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// DOWN returns true so that the matching UP reaches this view. Only UP changes the
			// selection, and taps on past days are ignored.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_UP:
				float x = event.getX();
				float y = event.getY();
				DayItem selected = findItemAt(x, y);
				if (selected != null && !selected.isPast) {
					if (activity.isSingleSelect()) {
						// Single-select clears all marks, makes the tapped day the start and
						// zeroes the end. Months are sent to the listener 1-based, so a cleared
						// end arrives as 0, 1, 0.
						runClearAll();

						selected.selected = true;
						activity.setStartYear(selected.year);
						activity.setStartMonth(selected.month);
						activity.setStartDay(selected.day);
						activity.setEndYear(0);
						activity.setEndMonth(0);
						activity.setEndDay(0);
						postInvalidate();
						// 抛出回调
						if (dateSelectedListener != null) {
							dateSelectedListener.onDateSelected(activity.getStartYear(),
									activity.getStartMonth() + 1, activity.getStartDay(),
									activity.getEndYear(),
									activity.getEndMonth() + 1, activity.getEndDay());
						}
					} else {
						// In range mode, FORWARD restarts the selection at the tapped day and sets
						// the range as pending until a later tap supplies the return date.
						if (Direction.FORWARD == tripType) {
							activity.setRangePending(true);
							runClearAll();

							selected.selected = true;
							selected.setStatus(1);
							activity.setStartYear(selected.year);
							activity.setStartMonth(selected.month);
							activity.setStartDay(selected.day);
							activity.setEndYear(0);
							activity.setEndMonth(0);
							activity.setEndDay(0);
							postInvalidate();
							// 抛出回调
							if (dateSelectedListener != null) {
								dateSelectedListener.onDateSelected(activity.getStartYear(),
										activity.getStartMonth() + 1, activity.getStartDay(),
										activity.getEndYear(),
										activity.getEndMonth() + 1, activity.getEndDay());
							}
						} else {
							// Dates are compared as yyyymmdd integers, so 5 March 2024 becomes
							// 20240305. A tap on or before the start clears the end date without
							// notifying anyone. A later tap becomes the end date, closes the
							// pending range and notifies the listener.
							if ((selected.year * 10000
									+ (selected.month + 1) * 100 + selected.day) <= (activity
									.getStartYear() * 10000
									+ (activity.getStartMonth() + 1) * 100 + activity
									.getStartDay())) {
								activity.setEndYear(0);
								activity.setEndMonth(0);
								activity.setEndDay(0);
							} else {
								activity.setRangePending(false);
								activity.setEndYear(selected.year);
								activity.setEndMonth(selected.month);
								activity.setEndDay(selected.day);
								if (dateSelectedListener != null) {
									dateSelectedListener.onDateSelected(activity.getStartYear(),
											activity.getStartMonth() + 1,
											activity.getStartDay(),
											activity.getEndYear(),
											activity.getEndMonth() + 1,
											activity.getEndDay());
								}
							}

						}
					}
					if (itemClickListener != null) {
						itemClickListener.onItemClick(selected);
					}
				}
				break;
			}
			return super.onTouchEvent(event);
		}
		/**
		 * Returns a midnight Date for the given day, or null when tripType is FORWARD.
		 */
		private Date toDate(int year, int month , int day){
			Date date = null;
			if (Direction.FORWARD != tripType) {
				Calendar calendar = DateUtils.getCalendar();
				calendar.set(year, month, day, 0, 0, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				date = calendar.getTime();
			}
			return date;
		}
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Draws the header band and the seven weekday names, Sunday first, each centered in
			// its column.
			canvas.drawRect(rect, gridPaint);
			canvas.drawText("周日", cellWidth / 2.0f, weekdayY, weekdayPaint);
			canvas.drawText("周一", cellWidth / 2.0f + cellWidth, weekdayY,
					weekdayPaint);
			canvas.drawText("周二", cellWidth / 2.0f + cellWidth * 2, weekdayY,
					weekdayPaint);
			canvas.drawText("周三", cellWidth / 2.0f + cellWidth * 3, weekdayY,
					weekdayPaint);
			canvas.drawText("周四", cellWidth / 2.0f + cellWidth * 4, weekdayY,
					weekdayPaint);
			canvas.drawText("周五", cellWidth / 2.0f + cellWidth * 5, weekdayY,
					weekdayPaint);
			canvas.drawText("周六", cellWidth / 2.0f + cellWidth * 6, weekdayY,
					weekdayPaint);

			for (int i = 0; i < dayItems.size(); i++) {
				DayItem item = dayItems.get(i);
				// Each cell gets a background bitmap from the activity, chosen by the selected
				// flag and stretched to fill cellRect.
				Bitmap cellBitmap = item.selected ? activity
						.getSelectedBitmap() : activity.getNormalBitmap();
				canvas.drawBitmap(cellBitmap, null, item.cellRect, null);
				String extra = "";
				boolean drawTag = false;
				// Statuses 1, 2 and 3 map to the outbound, return and round-trip tags. Status 0
				// draws only the day label.
				if (item.status == 1) {
					extra = "去程";
					drawTag = true;
				} else if (item.status == 2) {
					extra = "返程";
					drawTag = true;
				} else if (item.status == 3) {
					extra = "往返";
					drawTag = true;
				}

				// A marked day draws its label at the tag position, lifted 10 pixels when
				// disabled, and draws the trip tag in white at the price position.
				if (drawTag) {
					// 标签
					canvas.drawText(
							item.labelText,
							item.tagX,
							(item.tagY - (item.enabled ? 0
									: 10)),
							item.enabled ? selectedDayPaint : selectedPricePaint);
					// 辅助信息文字
					canvas.drawText(extra, item.priceX, item.priceY, labelPaint);
				} else {
					// An unmarked day picks one of four paints from its past and enabled flags.
					canvas.drawText(
							item.labelText,
							item.dayX,
							item.dayY,
							item.isPast ? (item.enabled ? pastDayPaint
									: pastPricePaint) : (item.enabled ? dayPaint
									: disabledDayPaint));
				}
			}
		}
	}
}
