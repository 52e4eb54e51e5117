/*
 * Shows a four-month flight calendar, starting with the current month, and lets the user pick
 * either one day or a start and end range; the choice is returned to the caller or broadcast
 * through the model. onCreate parses the preselected date from the intent and builds one
 * MonthBlock per month, each holding a title button and a custom-drawn MonthView. It then lays the
 * months out and scrolls to the first month that has a selection. The selection state (start, end,
 * singleSelect, rangePending) lives in the activity, and every MonthView reads and writes it
 * through the getters and setters. Taps go through DateSelectListener, which re-evaluates
 * selection in every month and then finishes the activity. Holiday data reaches the cells through
 * onModelUpdated, and flight prices reach them when onDraw runs after onFlightsLoaded.
 */
package com.quavitia.plane;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.util.AppUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.module.analyst.SwipeTracker;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.DateModel;
import com.quavitia.model.plane.PlaneSelectDateModel;
import com.quavitia.model.plane.bean.CardExpiry;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.dalritec.plane.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PlaneSelectDateActivity extends BaseActivity implements
        PlaneSelectDateModel.FlightListener {

    protected ScrollView scrollRoot;

    /**
     * Static, so every instance of this activity shares it. onCreate sets it from the "show_price"
     * extra (default true), and applyPrices reads it on every draw to decide whether flight prices
     * become day subtitles.
     */
    private static boolean showPrice;
    /**
     * Chooses which list applyPrices reads: the presenter's back flights when true, its go flights
     * otherwise. onCreate sets it from "is_back_price" (default false).
     */
    private static boolean backPrice;

    /**
     * The 55x55 cell background drawn in onCreate; onDraw scales it into each unselected day's
     * cellRect, and selectedBitmap into each selected one.
     */
    protected Bitmap normalBitmap;
    protected Bitmap selectedBitmap;

    /**
     * Called after a tap on a non-past day has been applied to the selection state, in both single
     * and range mode.
     */
    public interface ItemClickListener {
        void onItemClick(DayItem item);
    }

    /**
     * The month arguments arrive one-based, because MonthView adds 1 to the activity's zero-based
     * months before calling. In single mode the end values are therefore 0, 1, 0.
     */
    public interface DateSelectListener {
        void onDateSelected(int year, int month, int dayOfMonth, int year2,
                int month2, int dayOfMonth2);
    }

    /**
     * When this returns true, layoutMonth and updateSelection ask the DateModel for a price for
     * each day (with a one-based month) and store it through setPrice. Returning false, as here,
     * skips that lookup.
     */
    public boolean hasPriceInfo() {
        return false;
    }

    public Bitmap getNormalBitmap() {
        return normalBitmap;
    }

    public Bitmap getSelectedBitmap() {
        return selectedBitmap;
    }

    /**
     * Gates the holiday workday tag in refreshPrices; the holiday name is still applied when this
     * is false.
     */
    public boolean isTagVisible() {
        return true;
    }

    /**
     * Draws one month as a grid of seven square columns, with Sunday first, under a header band of
     * weekday names. layoutMonth builds one DayItem per day with precomputed drawing coordinates
     * and resizes the view to fit the rows. onDraw paints those items, and onTouchEvent maps a tap
     * back to an item and updates the activity's selection.
     */
    public class MonthView extends View {

        public final float scale = 1.0f;

        /**
         * Height of the header band that holds the weekday names (30dp). All cell rows start below
         * it.
         */
        protected int topPadding = 0;
        protected int viewHeight = 0;
        /**
         * Extra pixels (not dp) added to the top of each cell and to the day and price text
         * baselines. findItemAt does not subtract it.
         */
        protected int topOffset = 4;

        protected float cellWidth = 0;
        protected float cellHeight = 0;

        /**
         * Baseline of the weekday names inside the header band (20dp).
         */
        protected int weekdayY = 0;

        protected Context context;

        /**
         * Run before a new selection is made. The activity passes its refreshRunnable, so all four
         * months clear, not just this one.
         */
        protected Runnable clearRunnable;

        protected ItemClickListener itemClickListener;

        protected DateSelectListener dateSelectedListener;

        /**
         * Supplies the go and back flight lists that applyPrices turns into subtitles.
         */
        private PlaneSelectDateModel presenter;

        /**
         * One item per day of the month, in date order from day 1. updateSelection depends on that
         * order because it walks the list with a date cursor.
         */
        protected ArrayList<DayItem> dayItems;

        protected Paint gridPaint;

        protected Paint weekdayPaint;

        protected Paint dayPaint;
        protected Paint pastDayPaint;
        protected Paint selectedDayPaint;
        protected Paint disabledDayPaint;
        protected Paint pastPricePaint;

        protected Paint selectedPricePaint;

        protected Paint subtitlePaint;

        private Paint selectedSubtitlePaint;

        protected Paint priceTextPaint;

        protected Paint dimmedPaint;
        protected Paint pastSubtitlePaint;

        protected Paint tagPaint;
        protected Paint selectedTagPaint;

        /**
         * Must be set through setSelectDateActivity before layoutMonth runs, because layoutMonth
         * and the touch handling read selection state and models from it without a null check.
         */
        protected PlaneSelectDateActivity activity;
        /**
         * The header band's background rectangle, set by layoutMonth to the view width and the
         * topPadding height.
         */
        protected Rect rect;

        /**
         * Builds every paint once. The activity reference is not part of the constructor and must
         * be supplied separately through setSelectDateActivity.
         */
        public MonthView(Context context, Runnable clear,
                ItemClickListener l, DateSelectListener dateSelectedListener,
                PlaneSelectDateModel presenter) {
            super(context);

            this.context = context;
            clearRunnable = clear;
            itemClickListener = l;
            this.dateSelectedListener = dateSelectedListener;

            // Paddings and text sizes are given in dp and converted to pixels, so the grid scales
            // with screen density while cell size comes from the view width.
            topPadding = AppUtils.dpToPx(context, 30);
            weekdayY = AppUtils.dpToPx(context, 20);

            this.presenter = presenter;

            dayItems = new ArrayList<PlaneSelectDateActivity.DayItem>();

            gridPaint = new Paint();
            gridPaint.setAntiAlias(true);
            gridPaint.setColor(0xFFF4F4F4);

            weekdayPaint = new Paint();
            weekdayPaint.setAntiAlias(true);
            weekdayPaint.setTextAlign(Align.CENTER);
            weekdayPaint.setTextSize(AppUtils.dpToPx(context, 13));
            weekdayPaint.setColor(0xFF6A6A6A);

            dayPaint = new Paint();
            dayPaint.setAntiAlias(true);
            dayPaint.setTextAlign(Align.CENTER);
            dayPaint.setTextSize(AppUtils.dpToPx(context, 22));
            dayPaint.setTypeface(Typeface.DEFAULT_BOLD);
            dayPaint.setColor(Color.DKGRAY);

            pastDayPaint = new Paint();
            pastDayPaint.setAntiAlias(true);
            pastDayPaint.setTextAlign(Align.CENTER);
            pastDayPaint.setTextSize(AppUtils.dpToPx(context, 22));
            pastDayPaint.setTypeface(Typeface.DEFAULT_BOLD);
            pastDayPaint.setColor(0xFF999999);

            selectedDayPaint = new Paint();
            selectedDayPaint.setAntiAlias(true);
            selectedDayPaint.setTextAlign(Align.CENTER);
            selectedDayPaint.setTextSize(AppUtils.dpToPx(context, 22));
            selectedDayPaint.setTypeface(Typeface.DEFAULT_BOLD);
            selectedDayPaint.setColor(Color.WHITE);

            disabledDayPaint = new Paint();
            disabledDayPaint.setAntiAlias(true);
            disabledDayPaint.setTextAlign(Align.CENTER);
            disabledDayPaint.setTextSize(AppUtils.dpToPx(context, 12));
            disabledDayPaint.setTypeface(Typeface.DEFAULT_BOLD);
            disabledDayPaint.setColor(0xFFEC6C51);

            pastPricePaint = new Paint();
            pastPricePaint.setAntiAlias(true);
            pastPricePaint.setTextAlign(Align.CENTER);
            pastPricePaint.setTextSize(AppUtils.dpToPx(context, 12));
            pastPricePaint.setTypeface(Typeface.DEFAULT_BOLD);
            pastPricePaint.setColor(0xFF999999);

            selectedPricePaint = new Paint();
            selectedPricePaint.setAntiAlias(true);
            selectedPricePaint.setTextAlign(Align.CENTER);
            selectedPricePaint.setTextSize(AppUtils.dpToPx(context, 12));
            selectedPricePaint.setTypeface(Typeface.DEFAULT_BOLD);
            selectedPricePaint.setColor(Color.WHITE);

            subtitlePaint = new Paint();
            subtitlePaint.setAntiAlias(true);
            subtitlePaint.setTextAlign(Align.CENTER);
            subtitlePaint.setTextSize(AppUtils.dpToPx(context, 12));
            subtitlePaint.setColor(Color.DKGRAY);

            selectedSubtitlePaint = new Paint();
            selectedSubtitlePaint.setAntiAlias(true);
            selectedSubtitlePaint.setTextAlign(Align.CENTER);
            selectedSubtitlePaint.setTextSize(AppUtils.dpToPx(context, 12));
            selectedSubtitlePaint.setColor(Color.WHITE);

            priceTextPaint = new Paint();
            priceTextPaint.setAntiAlias(true);
            priceTextPaint.setTextAlign(Align.CENTER);
            priceTextPaint.setTextSize(AppUtils.dpToPx(context, 12));
            priceTextPaint.setColor(0xFFEC6C51);

            dimmedPaint = new Paint();
            dimmedPaint.setAntiAlias(true);
            dimmedPaint.setTextAlign(Align.CENTER);
            dimmedPaint.setTextSize(AppUtils.dpToPx(context, 12));
            dimmedPaint.setColor(0xCCFFFFFF);

            pastSubtitlePaint = new Paint();
            pastSubtitlePaint.setAntiAlias(true);
            pastSubtitlePaint.setTextAlign(Align.CENTER);
            pastSubtitlePaint.setTextSize(AppUtils.dpToPx(context, 12));
            pastSubtitlePaint.setColor(0xFF999999);

            tagPaint = new Paint();
            tagPaint.setAntiAlias(true);
            tagPaint.setTextAlign(Align.RIGHT);
            tagPaint.setTextSize(AppUtils.dpToPx(context, 9));
            tagPaint.setTypeface(Typeface.DEFAULT_BOLD);
            tagPaint.setColor(0xFF117ECB);

            selectedTagPaint = new Paint();
            selectedTagPaint.setAntiAlias(true);
            selectedTagPaint.setTextAlign(Align.RIGHT);
            selectedTagPaint.setTextSize(AppUtils.dpToPx(context, 9));
            selectedTagPaint.setTypeface(Typeface.DEFAULT_BOLD);
            selectedTagPaint.setColor(0xFFCEBDD3);

            rect = new Rect();
        }

        public void setSelectDateActivity(PlaneSelectDateActivity a) {
            activity = a;
        }

        public void setClearAllItemRunnable(Runnable clear) {
            clearRunnable = clear;
        }

        public void setItemClickListener(ItemClickListener l) {
            itemClickListener = l;
        }

        public void setDateSelectedClickListener(DateSelectListener l) {
            dateSelectedListener = l;
        }

        /**
         * Rebuilds dayItems for the zero-based month, computes every coordinate, resizes the view
         * to the number of week rows, and returns whether any day in the month is selected. An end
         * date of all zeros means single-date mode. The current layout params must be LinearLayout
         * params with a fixed pixel width; MonthBlock supplies them.
         */
        public boolean layoutMonth(int year, int month, int selectedYear,
                int selectedMonth, int selectedDay, int selectedYear2,
                int selectedMonth2, int selectedDay2) {

            boolean singleSelected = false;

            if (selectedYear2 == 0 && selectedMonth2 == 0 && selectedDay2 == 0) {
                singleSelected = true;
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();

            // Cells are square, one-seventh of the view width. For example, a width of 1050px
            // gives 150x150 cells.
            cellWidth = params.width / 7.0f;
            cellHeight = cellWidth * 1.0f;

            dayItems.clear();

            Calendar cursor = DateUtils.getCalendar();
            // The cursor starts at midnight on day 1. The loop below advances it one day at a time
            // until Calendar rolls it into the next month.
            cursor.set(year, month, 1, 0, 0, 0);
            cursor.set(Calendar.MILLISECOND, 0);

            int monthOfCursor = cursor.get(Calendar.MONTH);

            // In single mode the end calendar is built from zeros but is never read; start and end
            // are only compared in range mode.
            Calendar start = DateUtils.getCalendar();
            start.set(selectedYear, selectedMonth, selectedDay, 0, 0, 0);
            start.set(Calendar.MILLISECOND, 0);

            Calendar end = DateUtils.getCalendar();
            end.set(selectedYear2, selectedMonth2, selectedDay2, 0, 0, 0);
            end.set(Calendar.MILLISECOND, 0);

            int row = 0;

            // whether any day of this month is selected
            boolean hasSelected = false;
            while (monthOfCursor == month) {

                // layout the day item
                DayItem item = new DayItem();

                item.year = cursor.get(Calendar.YEAR);
                item.month = cursor.get(Calendar.MONTH);
                item.day = cursor.get(Calendar.DATE);

                // DAY_OF_WEEK runs from 1 (Sunday) to 7. Subtracting 1 gives column 0 to 6 with
                // Sunday first, which matches the header order drawn in onDraw.
                item.weekday = cursor.get(Calendar.DAY_OF_WEEK) - 1;

                // Single mode selects only the exact start date and leaves status at 0, so that
                // day shows its normal label.
                if (singleSelected) {
                    item.selected = selectedDay == item.day
                            && selectedMonth == item.month
                            && selectedYear == item.year;

                } else {
                    // Range mode selects every midnight from start to end inclusive. It marks the
                    // start day with status 1 and the end day with status 2; if start equals end,
                    // the start branch wins. onDraw draws status 1 as 入住 (check-in) and 2 as 离店
                    // (check-out).
                    long timeTemp = cursor.getTimeInMillis();
                    long timeStart = start.getTimeInMillis();
                    long timeEnd = end.getTimeInMillis();
                    item.selected = timeTemp >= timeStart
                            && timeTemp <= timeEnd;
                    if (timeTemp == timeStart) {
                        item.setStatus(1);
                    } else if (timeTemp == timeEnd) {
                        item.setStatus(2);
                    }
                }

                // wrapping
                if (item.day != 1 && item.weekday == 0) {
                    // A new row begins on each Sunday except day 1. For a month that starts on a
                    // Wednesday, days 1–4 sit in row 0, day 5 (a Sunday) opens row 1, and so on.
                    row++;
                }

                item.row = row;

                // dayY places the baseline so the number is roughly centered in its cell. With
                // cellHeight 150, topPadding 90, text size 66 and row 0, it is 4 + 150 + 90 - 75 +
                // 22 = 191.
                item.dayX = cellWidth / 2 + cellWidth * item.weekday;
                item.dayY = topOffset + cellHeight * (row + 1) + topPadding
                        - cellHeight / 2 + (dayPaint.getTextSize() / 3);

                // priceY is the cell's vertical center with no text adjustment, so it is higher
                // than dayY. onDraw uses it instead of dayY when the day has a subtitle, which
                // leaves room for the subtitle underneath.
                item.priceX = cellWidth / 2 + cellWidth * item.weekday;
                item.priceY = topOffset + cellHeight / 2 + cellHeight * row
                        + topPadding;

                item.tagX = cellWidth / 2 + cellWidth * item.weekday;
                item.tagY = topOffset + cellHeight * (row + 1) + topPadding
                        - (priceTextPaint.getTextSize() / 12 * 9);

                // Integer bounds of the cell. They serve as the destination rectangle for the
                // background bitmap.
                item.cellRect
                        .set((int) (cellWidth * item.weekday),// l
                                topOffset + (int) (cellHeight * row + topPadding),// t
                                (int) (cellWidth * (item.weekday + 1)),// r
                                topOffset
                                        + (int) (cellHeight * (row + 1) + topPadding));// b

                // The tag anchor sits 1.5 tag text sizes in from the cell's top-left corner.
                // tagPaint is right-aligned, so the tag text ends at this x.
                item.tagTextX = item.cellRect.left + (tagPaint.getTextSize() * 1.5f);
                item.tagTextY = item.cellRect.top + (tagPaint.getTextSize() * 1.5f);

                item.subtitleX = cellWidth / 2 + cellWidth * item.weekday;
                // The subtitle baseline sits three quarters of a text size above the cell bottom.
                // Unlike the other positions, it has no topOffset.
                item.subtitleY = cellHeight * (row + 1) + topPadding
                        - (subtitlePaint.getTextSize() / 12 * 9);
                item.updateLabel();
                // Passing null makes markPast compare against the current date.
                item.markPast(null);
                if (activity.hasPriceInfo()) {
                    // DateModel expects a one-based month, hence the +1 on the zero-based item
                    // month.
                    String priceString = activity.getDateModel().getPrice(item.year,
                            item.month + 1, item.day, false, null);
                    item.setPrice(priceString);
                }

                dayItems.add(item);

                if (!hasSelected && item.selected) {
                    hasSelected = true;
                }

                // Advancing past the last day changes the month and ends the loop, so months with
                // 28, 29, 30 or 31 days all come out right.
                cursor.add(Calendar.DATE, 1);
                monthOfCursor = cursor.get(Calendar.MONTH);
            }

            // 根据所有日期项的行数计算当前处理的月份属视图的高度;
            float height = (cellHeight * (row + 1)) + cellHeight;
            LinearLayout.LayoutParams monthViewHeight = new LinearLayout.LayoutParams(
                    params.width, (int) (height) + topPadding);

            // The 15dp bottom margin separates months, but viewHeight below does not include it,
            // so scroll offsets built from getViewHeight leave it out.
            monthViewHeight.bottomMargin = AppUtils.dpToPx(context, 15);

            setLayoutParams(monthViewHeight);

            viewHeight = monthViewHeight.height;

            // Insets the header background by 1px on the left and right.
            rect.set(1, 0, monthViewHeight.width - 1, topPadding);

            return hasSelected;
        }

        /**
         * Runs at the start of every onDraw. It copies flight prices, as "¥" plus the price, into
         * the subtitles of matching days. Days are keyed as "year-month-day" with DayItem's
         * zero-based month. When prices are off or the chosen list is null or empty, subtitles are
         * left as they are.
         */
        private void applyPrices() {
            if (showPrice) {
                ArrayList<CardExpiry> flights = null;
                if (backPrice) {
                    flights = presenter.getBackFlights();
                } else {
                    flights = presenter.getGoFlights();
                }

                if (flights != null && flights.size() > 0) {
                    HashMap<String, DayItem> days = new HashMap<String, PlaneSelectDateActivity.DayItem>();
                    for (int i = 0; i < dayItems.size(); i++) {
                        DayItem dayItem = dayItems.get(i);
                        if (dayItem != null) {
                            days.put(dayItem.year + "-" + dayItem.month + "-"
                                    + dayItem.day, dayItem);
                        }
                    }

                    for (int i = 0; i < flights.size(); i++) {
                        CardExpiry flight = flights.get(i);
                        // Subtracting 1 puts the flight month on the same zero-based scale as
                        // DayItem.month, so the keys can match.
                        DayItem dayItem = days.get(flight.year + "-"
                                + (flight.month - 1) + "-" + flight.day);
                        if (dayItem != null) {
                            dayItem.setSubtitle("¥" + flight.price);
                        }
                    }

                }
            }

        }

        /**
         * Re-evaluates selection for an already laid-out month from the activity's current state,
         * without rebuilding positions or resizing. It assumes dayItems still hold this year and
         * month from day 1 in order, as layoutMonth built them. It returns whether any day is
         * selected and schedules a redraw.
         */
        public boolean updateSelection(int year, int month) {

            Calendar cursor = DateUtils.getCalendar();
            cursor.set(year, month, 1, 0, 0, 0);
            cursor.set(Calendar.MILLISECOND, 0);

            Calendar start = DateUtils.getCalendar();
            start.set(activity.getStartYear(), activity.getStartMonth(),
                    activity.getStartDay(), 0, 0, 0);
            start.set(Calendar.MILLISECOND, 0);

            Calendar end = DateUtils.getCalendar();
            end.set(activity.getEndYear(), activity.getEndMonth(),
                    activity.getEndDay(), 0, 0, 0);
            end.set(Calendar.MILLISECOND, 0);

            boolean hasSelected = false;

            for (DayItem item : dayItems) {
                item.year = cursor.get(Calendar.YEAR);
                item.month = cursor.get(Calendar.MONTH);
                item.day = cursor.get(Calendar.DATE);

                item.weekday = cursor.get(Calendar.DAY_OF_WEEK) - 1;
                // Clearing the status first removes the check-in and check-out marks from days
                // that are no longer range endpoints.
                item.setStatus(0);
                // Single mode is decided by the activity's flag here, not by a zero end date as in
                // layoutMonth.
                if (activity.isSingleSelect()) {
                    item.selected = activity.getStartYear() == item.year
                            && activity.getStartMonth() == item.month
                            && activity.getStartDay() == item.day;

                } else {
                    Calendar day = DateUtils.getCalendar();
                    day.set(item.year, item.month, item.day, 0, 0, 0);
                    day.set(Calendar.MILLISECOND, 0);

                    long timeTemp = day.getTimeInMillis();
                    long timeStart = start.getTimeInMillis();
                    long timeEnd = end.getTimeInMillis();
                    item.selected = timeTemp >= timeStart
                            && timeTemp <= timeEnd;
                    if (timeTemp == timeStart) {
                        item.setStatus(1);
                    } else if (timeTemp == timeEnd) {
                        item.setStatus(2);
                    }
                }

                item.updateLabel();
                item.markPast(null);
                if (activity.hasPriceInfo()) {
                    String priceString = activity.getDateModel().getPrice(item.year,
                            item.month + 1, item.day, false, null);
                    item.setPrice(priceString);
                }

                if (!hasSelected && item.selected) {
                    hasSelected = true;
                }
                cursor.add(Calendar.DATE, 1);
            }

            postInvalidate();

            return hasSelected;
        }

        /**
         * Applies holiday data from the model to every day. The holiday's workday value becomes
         * the corner tag (when tags are visible), and its name goes into priceText, which onDraw
         * shows in place of the day number. Because setPrice ignores blank input, a day with no
         * holiday keeps whatever priceText it already had.
         */
        public void refreshPrices() {
            PlaneSelectDateModel model = (PlaneSelectDateModel) activity.getModel();
            for (DayItem dayItem : dayItems) {
                com.quavitia.model.plane.PlaneSelectDateModel.DateHoliday holiday = model
                        .findHoliday(dayItem.year, dayItem.month, dayItem.day);
                if (holiday != null) {
                    if (activity.isTagVisible()) {
                        dayItem.setTag(holiday.workday);
                    }
                    dayItem.setPrice(holiday.holidayName);
                }
            }

            postInvalidate();
        }

        public int getViewHeight() {
            return this.viewHeight;
        }

        /**
         * Draws in a fixed order: flight prices are applied first, then the header background and
         * weekday names, then for each day its background, main text, optional tag and subtitle.
         * Later draws cover earlier ones.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            applyPrices();

            // 绘制整个视图区间背景;
            canvas.drawRect(rect, gridPaint);

            // 绘制周日～周六
            canvas.drawText("周日", cellWidth / 2, weekdayY, weekdayPaint);
            canvas.drawText("周一", cellWidth / 2 + cellWidth, weekdayY,
                    weekdayPaint);
            canvas.drawText("周二", cellWidth / 2 + cellWidth * 2, weekdayY,
                    weekdayPaint);
            canvas.drawText("周三", cellWidth / 2 + cellWidth * 3, weekdayY,
                    weekdayPaint);
            canvas.drawText("周四", cellWidth / 2 + cellWidth * 4, weekdayY,
                    weekdayPaint);
            canvas.drawText("周五", cellWidth / 2 + cellWidth * 5, weekdayY,
                    weekdayPaint);
            canvas.drawText("周六", cellWidth / 2 + cellWidth * 6, weekdayY,
                    weekdayPaint);
            // 循环绘制日期
            for (int i = 0; i < dayItems.size(); i++) {
                DayItem dayItem = dayItems.get(i);

                // A null source rectangle scales the whole 55x55 bitmap into the cell.
                canvas.drawBitmap(
                        dayItem.selected ? activity.getSelectedBitmap()
                                : activity.getNormalBitmap(), null,
                        dayItem.cellRect, null);

                // Chooses an override text: the range endpoint words for status 1 or 2, otherwise
                // a non-empty priceText (such as a holiday name). print stays true only when there
                // is no override, and in that case the day's labelText is drawn instead.
                String text = "";
                boolean print = true;
                if (dayItem.status == 1) {
                    text = "入住";
                    print = false;
                } else if (dayItem.status == 2) {
                    text = "离店";
                    print = false;
                } else {
                    text = dayItem.priceText;
                    if (!TextUtils.isEmpty(text)) {
                        print = false;
                    }
                }

                // The override text uses the dimmed white paint on selected days, grey on past
                // days, and the accent paint otherwise. Like the label, it moves up to priceY when
                // a subtitle exists, and up another 10px when the day is one of the relative-day
                // labels.
                if (!print) {
                    canvas.drawText(
                            text,
                            dayItem.hasPrice ? dayItem.priceX : dayItem.dayX,
                            dayItem.hasPrice ? dayItem.priceY
                                    - (dayItem.enabled ? 0 : 10)
                                    : dayItem.dayY
                                            - (dayItem.enabled ? 0 : 10),
                            dayItem.selected ? dimmedPaint
                                    : dayItem.isPast ? pastSubtitlePaint
                                            : priceTextPaint);
                } else {
                    // Paint choice for the label: selected days use white, past days grey, and
                    // other days dark. Enabled days (plain numbers) get the 22dp paint; the
                    // relative-day words, which have enabled false, get the 12dp variant of the
                    // same color.
                    canvas.drawText(
                            dayItem.labelText,
                            dayItem.hasPrice ? dayItem.priceX : dayItem.dayX,
                            dayItem.hasPrice ? dayItem.priceY
                                    - (dayItem.enabled ? 0 : 10)
                                    : dayItem.dayY
                                            - (dayItem.enabled ? 0 : 10),
                            dayItem.selected ? dayItem.enabled ? selectedDayPaint
                                    : selectedPricePaint
                                    : dayItem.isPast ? dayItem.enabled ? pastDayPaint
                                            : pastPricePaint
                                            : dayItem.enabled ? dayPaint
                                                    : disabledDayPaint);

                }

                if (dayItem.hasTag) {
                    canvas.drawText(dayItem.tagText, dayItem.tagTextX,
                            dayItem.tagTextY,
                            dayItem.selected ? selectedTagPaint : tagPaint);
                }

                // Always drawn; an empty subtitle simply renders nothing.
                canvas.drawText(dayItem.subtitle, dayItem.subtitleX,
                        dayItem.subtitleY,
                        dayItem.selected ? selectedSubtitlePaint
                                : subtitlePaint);

            }
        }

        /**
         * Returns true on ACTION_DOWN so the view keeps receiving the gesture, and acts only on
         * ACTION_UP. Taps on past days or empty cells are ignored. Every event other than DOWN,
         * including UP, then goes to the superclass, whose result is returned.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = true;

            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                return result;

            case MotionEvent.ACTION_UP:

                DayItem dayItem = findItemAt(event.getX(), event.getY());
                if (dayItem != null && !dayItem.isPast) {

                    // A single-mode tap clears every month, selects this day as the start, zeroes
                    // the end, and reports the choice at once.
                    if (activity.isSingleSelect()) {
                        runClearAll();

                        dayItem.selected = true;
                        activity.setStartYear(dayItem.year);
                        activity.setStartMonth(dayItem.month);
                        activity.setStartDay(dayItem.day);
                        activity.setEndYear(0);
                        activity.setEndMonth(0);
                        activity.setEndDay(0);

                        postInvalidate();

                        if (dateSelectedListener != null) {
                            dateSelectedListener
                                    .onDateSelected(activity.getStartYear(),
                                            activity.getStartMonth() + 1,
                                            activity.getStartDay(),
                                            activity.getEndYear(),
                                            activity.getEndMonth() + 1,
                                            activity.getEndDay());
                        }

                    } else {
                        // In range mode, rangePending true means the next tap starts a new range.
                        // onCreate sets it, so the first range tap lands here. That tap marks the
                        // day as check-in and reports nothing yet.
                        if (activity.isRangePending()) {
                            activity.setRangePending(false);

                            runClearAll();

                            dayItem.selected = true;
                            dayItem.setStatus(1);
                            activity.setStartYear(dayItem.year);
                            activity.setStartMonth(dayItem.month);
                            activity.setStartDay(dayItem.day);
                            activity.setEndYear(0);
                            activity.setEndMonth(0);
                            activity.setEndDay(0);

                            postInvalidate();
                        } else {
                            // Dates are compared as yyyymmdd integers; for example year Y, month
                            // index 2, day 5 becomes Y*10000 + 305. A tap on or before the start
                            // only clears the end and keeps waiting for a later day. A later day
                            // sets the end, re-arms rangePending for the next range, and reports
                            // both dates.
                            if ((dayItem.year * 10000 + (dayItem.month + 1)
                                    * 100 + dayItem.day) <= (activity
                                    .getStartYear()
                                    * 10000
                                    + (activity.getStartMonth() + 1)
                                    * 100 + activity.getStartDay())) {
                                activity.setEndYear(0);
                                activity.setEndMonth(0);
                                activity.setEndDay(0);
                            } else {
                                activity.setRangePending(true);
                                activity.setEndYear(dayItem.year);
                                activity.setEndMonth(dayItem.month);
                                activity.setEndDay(dayItem.day);
                                if (dateSelectedListener != null) {
                                    dateSelectedListener
                                            .onDateSelected(
                                                    activity.getStartYear(),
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
                        itemClickListener.onItemClick(dayItem);
                    }
                }
                break;

            }

            result = super.onTouchEvent(event);

            return result;
        }

        /**
         * The row comes from the distance below the header and the column from x; the item with
         * the same row and weekday is then found by a linear search. Cells before day 1 or after
         * the last day have no item, so the result is null.
         */
        protected DayItem findItemAt(float x, float y) {
            DayItem target = null;
            int row = (int) ((y - topPadding) / cellHeight);
            int column = (int) (x / cellWidth);
            for (int i = 0; i < dayItems.size(); i++) {
                DayItem iterDayItem = dayItems.get(i);
                if (iterDayItem.row == row && iterDayItem.weekday == column) {
                    target = iterDayItem;
                    break;
                }
            }

            return target;
        }

        protected void runClearAll() {
            if (clearRunnable != null) {
                clearRunnable.run();
            }
        }

        /**
         * Resets every day to unselected with no endpoint status and schedules a redraw.
         * refreshRunnable calls it on all months before a new selection.
         */
        public void clearSelection() {
            for (int i = 0; i < dayItems.size(); i++) {
                DayItem iterDayItem = dayItems.get(i);
                iterDayItem.selected = false;
                iterDayItem.setStatus(0);
            }

            postInvalidate();
        }

    }

    /**
     * Stacks a 45dp title button showing "year年month月" (year and month) above one MonthView. Its
     * height combines both parts so the activity can compute scroll offsets.
     */
    public class MonthBlock extends LinearLayout {

        protected Button titleButton;

        protected MonthView monthView;

        protected int year;
        protected int month;

        protected int height = 0;

        public MonthBlock(Context context, Runnable clear, int width,
                ItemClickListener itemClickListener,
                DateSelectListener dateSelectedListener,
                PlaneSelectDateModel presenter) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            titleButton = new Button(context);
            titleButton.setTextColor(0xFF494949);
            titleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleButton.setBackgroundColor(0xFFE7E7E7);

            // The same params object is used for the title and, through addView, for the month
            // view. The month view therefore gets this width, which layoutMonth reads to size its
            // cells before replacing the params with its own height.
            LayoutParams params = new LayoutParams(width,
                    AppUtils.dpToPx(context, 45));

            titleButton.setLayoutParams(params);

            addView(titleButton, params);
            monthView = createMonthView(context, clear, width, itemClickListener,
                    dateSelectedListener, presenter);
            addView(monthView, params);
        }

        public void setSelectDateActivity(PlaneSelectDateActivity a) {
            monthView.setSelectDateActivity(a);
        }

        /**
         * Passes a zero end date, which layoutMonth treats as single-date mode.
         */
        public boolean bindMonth(int year, int month, int selectedYear,
                int selectedMonth, int selectedDay) {
            return bindMonthRange(year, month, selectedYear, selectedMonth,
                    selectedDay, 0, 0, 0);
        }

        /**
         * The month is zero-based, so the title adds 1. Returns whether the month contains a
         * selected day, and records the block height for scroll-offset math.
         */
        public boolean bindMonthRange(int year, int month, int selectedYear,
                int selectedMonth, int selectedDay, int selectedYear2,
                int selectedMonth2, int selectedDay2) {
            this.year = year;
            this.month = month;

            titleButton.setText(this.year + "年" + (this.month + 1) + "月");

            boolean result = monthView.layoutMonth(year, month, selectedYear,
                    selectedMonth, selectedDay, selectedYear2, selectedMonth2,
                    selectedDay2);

            // Block height is the title height plus the month view height; the month view's bottom
            // margin is not included.
            height = ((LayoutParams) titleButton.getLayoutParams()).height
                    + monthView.getViewHeight();

            return result;
        }

        public void setClearAllItemRunnable(Runnable clear) {
            monthView.setClearAllItemRunnable(clear);
        }

        public void setItemClickListener(ItemClickListener l) {
            monthView.setItemClickListener(l);
        }

        public void setDateSelectedClickListener(DateSelectListener l) {
            monthView.setDateSelectedClickListener(l);
        }

        public boolean updateSelection(int year, int month) {
            return monthView.updateSelection(year, month);
        }

        public void refreshPrices() {
            monthView.refreshPrices();
        }

        public int getViewHeight() {
            return this.height;
        }

        public void clearSelection() {
            monthView.clearSelection();
        }

        public MonthView getItemView() {
            return this.monthView;
        }

    }

    /**
     * Holds one calendar day: its date with a zero-based month, its grid position, its drawing
     * coordinates, and its display state. MonthView fills all of these in.
     */
    public static class DayItem {

        public int year;
        public int month;
        public int day;
        public int weekday;

        public float offsetX;
        public float offsetY;

        public String labelText;
        /**
         * False only for today, tomorrow and the day after (see updateLabel). It changes only text
         * size and offset; taps on such days are still accepted.
         */
        public boolean enabled = true;

        /**
         * True when the subtitle is non-empty. It moves the main text up to priceY so the subtitle
         * fits below it.
         */
        public boolean hasPrice = false;
        public String subtitle = "";

        public boolean selected;

        /**
         * Recomputed by setPrice and setStatus: true when priceText is not blank or the day is a
         * range endpoint.
         */
        public boolean hasPriceTag;
        public String priceText = "";

        public boolean hasTag;
        public String tagText = "";

        /**
         * Past days are drawn grey and ignore taps in onTouchEvent.
         */
        public boolean isPast;

        public int row;

        public float dayX;
        public float dayY;

        public float priceX;
        public float priceY;

        public float tagX;
        public float tagY;

        public float tagTextX;
        public float tagTextY;

        public float subtitleX;
        public float subtitleY;

        /**
         * 0 for no endpoint, 1 for range start (drawn as 入住), 2 for range end (drawn as 离店).
         */
        public int status = 0;

        public Rect cellRect = new Rect();

        /**
         * Compares this date's midnight with midnight of the given date, or of the current date
         * when null. Only strictly earlier days count as past, so today is not past.
         */
        public void markPast(Date today) {
            Calendar now = DateUtils.getCalendar();
            if (today != null) {
                now.setTime(today);
            }

            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            Calendar day = DateUtils.getCalendar();
            day.set(this.year, this.month, this.day, 0, 0, 0);
            day.set(Calendar.MILLISECOND, 0);

            isPast = day.getTimeInMillis() < now.getTimeInMillis();
        }

        /**
         * Null or empty input becomes an empty string, so the subtitle is never null when drawn.
         */
        public void setSubtitle(String s) {
            if (AppUtils.isEmpty(s)) {
                s = "";
            }

            this.subtitle = s;

            this.hasPrice = !AppUtils.isEmpty(this.subtitle);
        }

        /**
         * Labels the day with its number unless it is within three days from today. The gap
         * between the two midnights in milliseconds picks the word: under one day gives 今天
         * (today), one to two days gives 明天 (tomorrow), two to three days gives 后天 (day after
         * tomorrow). Each of these also clears enabled.
         */
        public void updateLabel() {
            this.labelText = this.day + "";
            this.enabled = true;

            Calendar day = DateUtils.getCalendar();
            day.set(this.year, this.month, this.day, 0, 0, 0);
            day.set(Calendar.MILLISECOND, 0);

            Calendar today = DateUtils.getCalendar();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            long time = (day.getTimeInMillis() - today.getTimeInMillis());

            if (time >= 0 && time < 86400000) {// 一天
                this.labelText = "今天";
                this.enabled = false;
            } else if (time >= 86400000 && time < 172800000) {// 两天
                this.labelText = "明天";
                this.enabled = false;
            } else if (time >= 172800000 && time < 172800000 + 86400000) {// 三天
                this.labelText = "后天";
                this.enabled = false;
            }
        }

        /**
         * Equality uses the date only, ignoring layout and state, so two items for the same day
         * are equal.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;

            if (o != null && o instanceof DayItem) {
                DayItem dayItem = (DayItem) o;
                result = dayItem.year == this.year
                        && dayItem.month == this.month
                        && dayItem.day == this.day;
            }

            return result;
        }

        /**
         * Consistent with equals because it uses only year, month and day. Different dates can
         * share a value, for example month 0 day 2 and month 1 day 1.
         */
        @Override
        public int hashCode() {
            return 37 + year * 17 + month * 17 + day * 17;
        }

        /**
         * Blank input keeps the previous priceText instead of clearing it, so a value once set
         * survives later blank lookups.
         */
        public void setPrice(String s) {
            this.priceText = isBlank(s) ? this.priceText : s;

            this.hasPriceTag = !isBlank(this.priceText) || this.status == 1
                    || this.status == 2;
        }

        public void setTag(String t) {
            this.tagText = isBlank(t) ? "" : t;
            this.hasTag = !isBlank(this.tagText);
        }

        /**
         * Treats null, text made only of spaces, and the word "null" in any case as blank.
         */
        boolean isBlank(String s) {
            return s == null || "".equals(s.replaceAll(" ", ""))
                    || "null".equals(s.toLowerCase());
        }

        /**
         * Setting the status also refreshes hasPriceTag, because range endpoints count as tagged
         * even without price text.
         */
        public void setStatus(int status) {
            this.status = status;
            this.hasPriceTag = !isBlank(this.priceText) || this.status == 1
                    || this.status == 2;
        }

    }

    /**
     * Creates the listener that ends a selection. It first calls computeScrollOffset for its side
     * effect of re-evaluating the selection in all four months, then broadcasts the date through
     * the model with the SelectedFlag extra. In single mode it also returns the date as an int
     * array in the "date" extra, with SelectedFlag as the result code, and finishes. In both modes
     * a one-shot Timer calls finish on its own thread about 150 ms later and cancels itself.
     */
    protected DateSelectListener createDateSelectListener() {
        return new DateSelectListener() {

            @Override
            public void onDateSelected(int year, int monthOfYear,
                    int dayOfMonth, int year2, int monthOfYear2,
                    int dayOfMonth2) {
                if (selectedFlag == 4) {
                    AnalystManager.trackPage(analyticsPage, "resultpage_calendar_click_date");
                }

                computeScrollOffset();
                PlaneSelectDateModel  model = (PlaneSelectDateModel)getModel();
                if (singleSelect) {
                    model.broadcastSelectedDate(new int[] { year, monthOfYear,
                            dayOfMonth }, getIntent().getIntExtra(
                            "PlaneSelectDateActivity.SelectedFlag", 0));

                    // return selected date
                    Intent result = new Intent();
                    int[] date = new int[] { year, monthOfYear, dayOfMonth };
                    result.putExtra("date", date);
                    setResult(getIntent().getIntExtra(
                            "PlaneSelectDateActivity.SelectedFlag", 0), result);
                    finish();
                } else {
                    model.broadcastSelectedDate(new int[] { year,
                            monthOfYear, dayOfMonth, year2, monthOfYear2,
                            dayOfMonth2 }, getIntent().getIntExtra(
                            "PlaneSelectDateActivity.SelectedFlag", 0));
                }

                final java.util.Timer finishTimer = new java.util.Timer();
                finishTimer.schedule(new java.util.TimerTask() {
                    public void run() {
                        finishTimer.cancel();
                        PlaneSelectDateActivity.this.finish();
                    }
                }, 150);
            }

        };
    }

    /**
     * Factory for the month view, kept separate so the view class can be swapped. The width-only
     * params set here are replaced when MonthBlock adds the view.
     */
    protected MonthView createMonthView(Context context, Runnable clear, int width,
            ItemClickListener itemClickListener,
            DateSelectListener dateSelectedListener,
            PlaneSelectDateModel presenter) {
        MonthView view = new MonthView(context, clear, itemClickListener,
                dateSelectedListener, presenter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return view;
    }

    /**
     * Empty handler; tap-driven behaviour is carried by the DateSelectListener instead.
     */
    protected ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(DayItem item) {
        }
    };

    protected KxTitleView titleView;
    protected LinearLayout contentLayout;

    /**
     * Four blocks; block i shows the current month plus i.
     */
    protected MonthBlock[] monthBlocks;

    /**
     * Start and end fields hold zero-based months. An end of all zeros means no end date is
     * chosen.
     */
    protected int startYear;

    protected int startMonth;
    protected int startDay;

    protected int endYear;
    protected int endMonth;
    protected int endDay;

    protected boolean singleSelect;
    /**
     * True while the next range tap should start a new range. It is set in onCreate, cleared by
     * the tap that picks the start, and set again when an end is picked.
     */
    protected boolean rangePending;

    protected DateModel dateModel;
    protected int selectedFlag;

    /**
     * The layout is inflated and the title configured before super.onCreate, and the model is read
     * only after it. The months are built after parseSelectedDate so that bindMonth or
     * bindMonthRange gets the parsed start and end. The scroll is posted so it runs after the
     * blocks have been added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plane_select_date);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(0xFFEEEEEE);

        // Each bitmap is filled except for a one-pixel margin on the top and left and a two-pixel
        // margin on the right and bottom. Once scaled into a cell, these transparent edges show as
        // gaps between neighbouring cells.
        normalBitmap = Bitmap.createBitmap(55, 55, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(normalBitmap);

        c.drawRect(1, 1, normalBitmap.getWidth() - 2,
                normalBitmap.getHeight() - 2, p);

        p = new Paint();
        p.setAntiAlias(true);

        p.setColor(getResources().getColor(R.color.plane_title_bg));
        selectedBitmap = Bitmap.createBitmap(55, 55,
                Bitmap.Config.ARGB_8888);
        c = new Canvas(selectedBitmap);

        c.drawRect(1, 1, selectedBitmap.getWidth() - 2,
                selectedBitmap.getHeight() - 2, p);

        titleView = (KxTitleView) findViewById(R.id.mTileRoot);
        scrollRoot = (ScrollView) findViewById(R.id.content_root);
        contentLayout = (LinearLayout) findViewById(R.id.content);

        // The touch listener only reports swipes for analytics; returning false leaves scrolling
        // to the ScrollView.
        scrollRoot.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleSlide(event);
                return false;
            }
        });

        titleView
                .setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
        titleView.setBottomLineColor(getResources().getColor(
                R.color.plane_title_bg));
        titleView.setTitleTextColor(Color.WHITE);

        String title = getIntent().getStringExtra(
                "PlaneSelectDateActivity.title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        } else {
            // Default title 出发日期 (departure date) when the intent supplies none.
            titleView.setTitle("出发日期");
        }

        titleView.setLeftButtonOnClickListener(backClickListener);

        super.onCreate(savedInstanceState);

        // Defaults to single mode. parseSelectedDate switches to range mode only for a six-part
        // date string.
        singleSelect = true;

        parseSelectedDate();

        presenter = (PlaneSelectDateModel)getModel();
        selectedFlag = getIntent().getIntExtra(
                "PlaneSelectDateActivity.SelectedFlag", 0);
        // Flights are queried only when both city extras are present and the flag is 1, 3 or 4.
        // The activity is attached before the query, and the results come back through
        // onFlightsLoaded.
        if (getIntent().getSerializableExtra(
                "PlaneSelectDateActivity.SelectedDepart") != null
                && getIntent().getSerializableExtra(
                        "PlaneSelectDateActivity.SelectedArrive") != null) {
            String sDepartCity = ((PlaneCity2) getIntent()
                    .getSerializableExtra(
                            "PlaneSelectDateActivity.SelectedDepart"))
                    .getName();
            String sArriveCity = ((PlaneCity2) getIntent()
                    .getSerializableExtra(
                            "PlaneSelectDateActivity.SelectedArrive"))
                    .getName();
            if (selectedFlag == 1 || selectedFlag == 3 || selectedFlag == 4) {
                presenter.setArriveCity(sArriveCity);
                presenter.setDepartCity(sDepartCity);
                presenter.attachActivity(this);
                presenter.queryFlightWithQushi();
            }
        }

        if (selectedFlag == 4) {
            analyticsPage = "m.jipiao.result";
        }

        showPrice = getIntent().getBooleanExtra(
                "show_price", true);

        backPrice = getIntent().getBooleanExtra(
                "is_back_price", false);

        dateModel = new DateModel();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Each block is as wide as the screen minus 4dp. All blocks share refreshRunnable, so a
        // selection in any month clears every month, and each block gets its own
        // DateSelectListener.
        monthBlocks = new MonthBlock[4];
        for (int i = 0; i < monthBlocks.length; i++) {
            monthBlocks[i] = new MonthBlock(this, refreshRunnable, dm.widthPixels -
                    AppUtils.dpToPx(this, 4), itemClickListener,
                    createDateSelectListener(), presenter);
            // Must come before layoutMonths, because layoutMonth reads the activity for its price
            // lookup.
            monthBlocks[i].setSelectDateActivity(PlaneSelectDateActivity.this);
        }

        final int scrollOffset = layoutMonths();

        rangePending = true;

        // The scroll is posted through handler, 10 ms from now, so it happens after the months
        // have been added.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollRoot.scrollTo(0, scrollOffset);
            }
        }, 10);

        // Holidays are shown by refreshPrices, which runs from onModelUpdated through
        // refreshMonths.
        presenter.queryDateHolidays();
    }

    /**
     * Reads "Y-M-D" for single mode or "Y-M-D-Y-M-D" for range mode, converting one-based months
     * to zero-based; for example "Y-7-15" gives startMonth 6. The extra is required, since it is
     * split without a null check. Any other part count leaves the fields untouched, and a
     * non-numeric part throws NumberFormatException.
     */
    protected void parseSelectedDate() {
        String selectedDateString = getIntent().getStringExtra(
                "PlaneSelectDateActivity.SelectedDate");

        String[] parts = selectedDateString.split("-");
        if (parts != null) {
            if (parts.length == 3) {
                startYear = Integer.parseInt(parts[0]);
                startMonth = Integer.parseInt(parts[1]) - 1;
                startDay = Integer.parseInt(parts[2]);
                singleSelect = true;
            } else if (parts.length == 6) {
                startYear = Integer.parseInt(parts[0]);
                startMonth = Integer.parseInt(parts[1]) - 1;
                startDay = Integer.parseInt(parts[2]);
                endYear = Integer.parseInt(parts[3]);
                endMonth = Integer.parseInt(parts[4]) - 1;
                endDay = Integer.parseInt(parts[5]);
                singleSelect = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-enter events are sent only for flags 1 and 4; onPause mirrors this with exit
        // events.
        int selectedFlag = getIntent().getIntExtra("PlaneSelectDateActivity.SelectedFlag", 0);
        if (selectedFlag == 1) {
            AnalystManager.trackPage(analyticsPage, "datepage_in");
        } else if (selectedFlag == 4){
            AnalystManager.trackPage(analyticsPage, "calendar_in");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        int selectedFlag = getIntent().getIntExtra("PlaneSelectDateActivity.SelectedFlag", 0);
        if (selectedFlag == 1) {
            AnalystManager.trackPage(analyticsPage, "datepage_exit");
        } else if (selectedFlag == 4){
            AnalystManager.trackPage(analyticsPage, "calendar_exit");
        }
    }

    @Override
    protected void onDestroy() {
        contentLayout.removeAllViews();
        super.onDestroy();
    }

    /**
     * Binds block i to the current month plus i, adds it to the content layout, and returns the
     * total height of the blocks above the first one with a selection. For example, if the first
     * selected day falls in the third month, the result is the height of blocks 0 and 1. The
     * result is 0 when the first month is selected or nothing is selected.
     */
    protected int layoutMonths() {
        int result = 0;
        contentLayout.removeAllViews();

        int rangeOffset = 0;

        for (int i = 0; i < monthBlocks.length; i++) {
            MonthBlock monthBlock = monthBlocks[i];
            Calendar c = DateUtils.getCalendar();
            c.add(Calendar.MONTH, i);

            boolean isRangeMonth = false;
            if (singleSelect) {
                isRangeMonth = monthBlock
                        .bindMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                                this.startYear, this.startMonth, this.startDay);
            } else {
                isRangeMonth = monthBlock.bindMonthRange(
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        this.startYear, this.startMonth, this.startDay,
                        this.endYear, this.endMonth, this.endDay);
            }
            contentLayout.addView(monthBlock);

            // scroll offset is the height of the months above the first selected one
            if (result == 0) {
                if (isRangeMonth) {
                    result = rangeOffset;
                } else {
                    rangeOffset += monthBlock.getViewHeight();
                }
            }
        }

        return result;
    }

    /**
     * Runs the same offset calculation as layoutMonths but only re-evaluates selection through
     * updateSelection. It assumes block i still shows the current month plus i, as layoutMonths
     * bound it.
     */
    protected int computeScrollOffset() {
        int result = 0;

        int rangeOffset = 0;

        for (int i = 0; i < monthBlocks.length; i++) {
            MonthBlock monthBlock = monthBlocks[i];
            Calendar c = DateUtils.getCalendar();
            c.add(Calendar.MONTH, i);

            boolean isRangeMonth = false;
            isRangeMonth = monthBlock.updateSelection(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH));

            if (result == 0) {
                if (isRangeMonth) {
                    result = rangeOffset;
                } else {
                    rangeOffset += monthBlock.getViewHeight();
                }
            }
        }

        return result;
    }

    /**
     * Re-applies holiday tags and names to every month and redraws them.
     */
    protected void refreshMonths() {
        for (MonthBlock monthBlock : monthBlocks) {
            monthBlock.refreshPrices();
        }
    }

    /**
     * @return the singleSelect
     */
    public boolean isSingleSelect() {
        return singleSelect;
    }

    /**
     * @return the startYear
     */
    public int getStartYear() {
        return startYear;
    }

    /**
     * @return the startMonth
     */
    public int getStartMonth() {
        return startMonth;
    }

    /**
     * @return the startDay
     */
    public int getStartDay() {
        return startDay;
    }

    /**
     * @return the endYear
     */
    public int getEndYear() {
        return endYear;
    }

    /**
     * @return the endMonth
     */
    public int getEndMonth() {
        return endMonth;
    }

    /**
     * @return the endDay
     */
    public int getEndDay() {
        return endDay;
    }

    /**
     * @return the rangePending
     */
    public boolean isRangePending() {
        return rangePending;
    }

    /**
     * @return the dateModel
     */
    public DateModel getDateModel() {
        return dateModel;
    }

    /**
     * @param startYear the startYear to set
     */
    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    /**
     * @param startMonth the startMonth to set
     */
    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    /**
     * @param startDay the startDay to set
     */
    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    /**
     * @param endYear the endYear to set
     */
    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    /**
     * @param endMonth the endMonth to set
     */
    public void setEndMonth(int endMonth) {
        this.endMonth = endMonth;
    }

    /**
     * @param endDay the endDay to set
     */
    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    /**
     * @param rangePending the rangePending to set
     */
    public void setRangePending(boolean rangePending) {
        this.rangePending = rangePending;
    }

    /**
     * Sends a back-press analytics event, chosen by flag, and finishes without setting a result.
     */
    protected View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (selectedFlag == 4) {
                AnalystManager.trackPage(analyticsPage, "resultpage_calendar_return");
            } else {
                AnalystManager.trackPage(analyticsPage, "datepage_return");
            }
            finish();
        }
    };

    /**
     * Handed to every MonthView as its clear step, so choosing a date in one month unselects days
     * in all four.
     */
    protected Runnable refreshRunnable = new Runnable() {
        public void run() {
            for (MonthBlock block : monthBlocks) {
                block.clearSelection();
            }
        }
    };

    private SwipeTracker gestureDetector;

    /**
     * The SwipeTracker is created lazily on the first touch and then reused, so it sees the whole
     * gesture. Up and down swipes are tracked for every flag, left and right swipes only when the
     * flag is not 4.
     */
    public void handleSlide(MotionEvent ev) {
        if (gestureDetector == null) {
            gestureDetector = new SwipeTracker(this);
        }

        int direction = gestureDetector.detectDirection(ev);

        switch (direction) {
        case 0:// 上
            if (selectedFlag == 4) {
                AnalystManager.trackPage(analyticsPage, "resultpage_calendar_slide_up");
            } else {
                AnalystManager.trackPage(analyticsPage, "datepage_slide_up");
            }

            break;
        case 1:// 下
            if (selectedFlag == 4) {
                AnalystManager.trackPage(analyticsPage, "resultpage_calendar_slide_down");
            } else {
                AnalystManager.trackPage(analyticsPage, "datepage_slide_down");
            }
            break;
        case 2:// 左

            if (selectedFlag != 4) {
                AnalystManager.trackPage(analyticsPage, "datepage_slide_left");
            }

            break;
        case 3:// 右

            if (selectedFlag != 4) {
                AnalystManager.trackPage(analyticsPage, "datepage_slide_right");
            }
            break;
        default:
            break;
        }

    }

    /**
     * Analytics page name; onCreate replaces it when the flag is 4.
     */
    protected String analyticsPage = "m.jipiao.date";

    /**
     * The same object as getModel(), cast and cached in onCreate. MonthViews receive it for flight
     * lookups.
     */
    private PlaneSelectDateModel presenter;

    @Override
    protected KxActModel createModel() {
        return new PlaneSelectDateModel(application);
    }

    /**
     * After the model updates, holiday data is re-applied to every month.
     */
    @Override
    public void onModelUpdated(KxActModel model) {
        super.onModelUpdated(model);

        refreshMonths();
    }

    /**
     * The flight lists are not read here; redrawing each month makes onDraw call applyPrices,
     * which reads the flights from the presenter.
     */
    @Override
    public void onFlightsLoaded(String apiCode, ArrayList<CardExpiry> goFlights,
            ArrayList<CardExpiry> backFlights) {
        for (int i = 0; i < monthBlocks.length; i++) {
            monthBlocks[i].getItemView().postInvalidate();
        }
    }

}
