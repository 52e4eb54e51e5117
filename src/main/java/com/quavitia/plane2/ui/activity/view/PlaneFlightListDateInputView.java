/*
 * Shows a date as formatted text with a Chinese weekday label, and keeps it in a Calendar so
 * callers can read the year, month and day back. setDate fills the calendar and both labels.
 * getDate reads the same calendar, so it reflects the last setDate, or whatever
 * DateUtils.newCalendar() returned if setDate has not been called. setDateClickListener puts the
 * click listener on the whole view.
 */
package com.quavitia.plane2.ui.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.dalritec.plane.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 用于航班列表页面的日期选择器View
 * 
 * 
 */

@SuppressLint("NewApi")
public class PlaneFlightListDateInputView extends RelativeLayout {

    private TextView dateText;
    private TextView weekText;
    private ImageView arrowIcon;
    private RelativeLayout dateContainer;

    private Calendar calendar = DateUtils.newCalendar();

    public PlaneFlightListDateInputView(Context context) {
        super(context);
        initView();
    }

    public PlaneFlightListDateInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlaneFlightListDateInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflated with this view as root, so the children attach directly and findViewById on
        // this finds them.
        View.inflate(this.getContext(), R.layout.view_flight_list_round_date_input, this);
        dateText = (TextView) findViewById(R.id.time_date);
        weekText = (TextView) findViewById(R.id.time_week);
        arrowIcon = (ImageView) findViewById(R.id.time_date_arrow);
        dateContainer = (RelativeLayout) findViewById(R.id.time_date_container);

        // Makes the arrow as tall as the weekday text size, in pixels, so it lines up with that
        // label.
        arrowIcon.getLayoutParams().height = (int) weekText.getTextSize();

    }

    @SuppressLint("SimpleDateFormat")
    public void setDate(Date date) {

        // A null date shows tomorrow.
        if (date == null) {
            // Tomorrow is now plus one day. Calendar.add rolls over the month and the year, so the
            // last day of a month becomes the 1st of the next.
            calendar.setTime(DateUtils.now().getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            this.calendar.setTime(date);
        }
        String weekStr = "";
        // The day of week runs from 1, Sunday, to 7, Saturday.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        switch (week) {
        case 1:
            weekStr = "周日";
            break;
        case 2:
            weekStr = "周一";
            break;
        case 3:
            weekStr = "周二";
            break;
        case 4:
            weekStr = "周三";
            break;
        case 5:
            weekStr = "周四";
            break;
        case 6:
            weekStr = "周五";
            break;
        case 7:
            weekStr = "周六";
            break;
        }
        weekText.setText(weekStr);
        dateText.setText(DateUtils.format(calendar.getTime(), DateUtils.LIST_DATE_FORMAT));

    }

    /**
     * 得出年月日
     * 
     * @return
     */
    public int[] getDate() {
        // Calendar months count from 0, hence the +1. E.g. March is MONTH 2 and is returned as 3.
        return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) };
    }

    public void setDateClickListener(View.OnClickListener l) {
        this.setOnClickListener(l);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptHoverEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
