/*
 * Draws a compact date badge: the weekday on top, the month number with a 月 suffix below it, and
 * the day number in a larger font to their right. setupViews builds one paint per text and fills
 * the texts from today's date. setDate can later replace them from a year-month-day string. onDraw
 * paints the three cached strings over whatever the TextView itself draws.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

import unnamed.AppUtils;

public class DateView extends TextView {

	private Context context;
	private String monthText = "";
	private String dayText = "";
	private String weekText = "";

	private Paint monthPaint;
	private Paint dayPaint;
	private Paint weekPaint;

	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	public DateView(Context context) {
		super(context);
		setupViews(context);
	}

	public DateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(context);
	}

	private void setupViews(Context context) {
		this.context = context;
		monthPaint = new Paint();
		monthPaint.setAntiAlias(true);
		monthPaint.setTextAlign(Paint.Align.LEFT);
		monthPaint.setTextSize(AppUtils.dp2px(context, 13));
		monthPaint.setColor(0xFF333333);
		dayPaint = new Paint();
		dayPaint.setAntiAlias(true);
		dayPaint.setTextAlign(Paint.Align.LEFT);
		dayPaint.setTextSize(AppUtils.dp2px(context, 20));
		dayPaint.setColor(0xFF333333);
		weekPaint = new Paint();
		weekPaint.setAntiAlias(true);
		weekPaint.setTextAlign(Paint.Align.LEFT);
		weekPaint.setTextSize(AppUtils.dp2px(context, 13));
		weekPaint.setColor(0xFF333333);
		setDate(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// drawText positions are baselines, so the weekday sits on the 16 dp line, the month on
		// the 34 dp line, and the larger day number at x 33 dp on the 26 dp line, between the two.
		canvas.drawText(weekText, 0, AppUtils.dp2px(context, 16), weekPaint);
		canvas.drawText(monthText, 0, AppUtils.dp2px(context, 34), monthPaint);
		canvas.drawText(dayText, AppUtils.dp2px(context, 33), AppUtils.dp2px(context, 26), dayPaint);
	}

	public void setDate(String date) {
		// Null means today; a string that does not split on '-' into three integer parts leaves
		// the previous texts as they were.
		if(date == null) {
			Calendar calendar = Calendar.getInstance();
			monthText = (calendar.get(Calendar.MONTH) + 1)+"月";
			dayText = calendar.get(Calendar.DAY_OF_MONTH) + "";
			weekText = AppUtils.getWeekString(calendar.get(Calendar.DAY_OF_WEEK));
		} else {
			String[] dsplit = date.split("-");
			if (dsplit.length == 3) {
				try {
					int y = Integer.parseInt(dsplit[0]);
					// Calendar months count from 0, so a month part of 12 is stored as 11 and
					// shown again as 12月.
					int m = Integer.parseInt(dsplit[1])-1;
					int d = Integer.parseInt(dsplit[2]);
					Calendar calendar = Calendar.getInstance();
					calendar.set(y, m, d, 0, 0, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					monthText = (calendar.get(Calendar.MONTH) + 1)+"月";
					dayText = calendar.get(Calendar.DAY_OF_MONTH) + "";
					weekText = AppUtils.getWeekString(calendar.get(Calendar.DAY_OF_WEEK));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// Called on every path, so the view redraws even when parsing failed.
		postInvalidate();
	}
}
