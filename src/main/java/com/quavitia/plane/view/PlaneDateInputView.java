/*
 * Shows one date as two labels: "M月d日", with 今天, 明天 or 后天 in parentheses when the date is 0 to 2
 * days ahead, and "yyyy年 周X". All state is a single Calendar. A null date, or a string that is
 * empty or fails to parse, falls back to tomorrow. getDateByString and getDate read the stored
 * Calendar back.
 */
package com.quavitia.plane.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.dalritec.plane.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlaneDateInputView extends RelativeLayout {

	private TextView dateLabel;
	private TextView weekLabel;

	private Calendar date;

	public PlaneDateInputView(Context context) {
		super(context);
		initView(context);
	}

	public PlaneDateInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PlaneDateInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_plane_date_input, this);
		dateLabel = (TextView) findViewById(R.id.mDateLabel);
		weekLabel = (TextView) findViewById(R.id.mWeekLabel);
		// Sets a default, so date is never null after construction and both getters always have a
		// value.
		setDate(null);
	}

	/**
	 * 获取当前日期文本
	 * @return 日期文本
	 */
	public String getDateByString() {
		return DateUtils.formatDate(date.getTime());
	}

	/**
	 * 设置日期文本
	 * @param dateStr 日期文本
	 */
	public void setDateByString(String dateStr) {
		Date date = null;
		// A null or empty string skips parsing. A parse failure is logged and leaves date null, so
		// both cases fall through to tomorrow below.
		if (dateStr != null && !dateStr.isEmpty()) {
			try {
				date = DateUtils.parseDate(dateStr);
			} catch (Exception ex) {
				Log.w("PlaneDateInputView", "setDate(String dateStr)解析日期失败");
			}
		}
		Calendar c = DateUtils.currentCalendar();
		if (date != null) {
			c.setTime(date);
		} else {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		setDate(c);
	}

	@SuppressLint("SimpleDateFormat")
	public void setDate(Calendar date) {
		// The caller's Calendar is stored as given, not copied, and relativeDayName then zeroes
		// its milliseconds.
		this.date = date;
		if (date == null) {
			this.date = DateUtils.currentCalendar();
			this.date.add(Calendar.DAY_OF_MONTH, 1);
		}

		String relativeDay = relativeDayName(this.date);
		SimpleDateFormat formatter = new SimpleDateFormat("M月d日");

		// DAY_OF_WEEK is mapped to a Chinese weekday name. All seven constants are covered, so the
		// label is never left empty.
		int week = this.date.get(Calendar.DAY_OF_WEEK);
		String mWeekLabel = "";
		switch (week) {
		case Calendar.MONDAY: mWeekLabel = "周一"; break;
		case Calendar.TUESDAY: mWeekLabel = "周二"; break;
		case Calendar.WEDNESDAY: mWeekLabel = "周三"; break;
		case Calendar.THURSDAY: mWeekLabel = "周四"; break;
		case Calendar.FRIDAY: mWeekLabel = "周五"; break;
		case Calendar.SATURDAY: mWeekLabel = "周六"; break;
		case Calendar.SUNDAY: mWeekLabel = "周日"; break;
		}
		formatter = new SimpleDateFormat("yyyy年");
		weekLabel.setText(formatter.format(this.date.getTime()) + " " + mWeekLabel);

		formatter = new SimpleDateFormat("M月d日");
		// Calendar.MONTH is zero-based, hence the +1.
		String month = String.valueOf(this.date.get(Calendar.MONTH) + 1);
		String day = String.valueOf(this.date.get(Calendar.DAY_OF_MONTH));
		// TextUtils.isEmpty treats null as empty, so dates outside the three named days get no
		// parentheses.
		dateLabel.setText(month+"月" + day + "日" + (TextUtils.isEmpty(relativeDay) ? "" : "("+relativeDay+")"));
	}

	public String relativeDayName(Calendar day) {
		// today is truncated to midnight below, while day keeps its time of day and loses only its
		// milliseconds.
		day.set(Calendar.MILLISECOND, 0);
		String ret = null;
		Calendar today = DateUtils.currentCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// The zone offsets are added, so a day with a daylight-saving change still counts whole.
		long differ = day.getTimeInMillis() - today.getTimeInMillis()
				+ day.get(Calendar.ZONE_OFFSET) + day.get(Calendar.DST_OFFSET)
				- today.get(Calendar.ZONE_OFFSET) - today.get(Calendar.DST_OFFSET);
		// Bands are whole days after today's midnight: [0,24h) gives 今天, [24h,48h) gives 明天,
		// [48h,72h) gives 后天. Past dates and later days return null. For example, 15:00 tomorrow
		// gives a differ of 39h, which is 明天.
		if (differ >= 0 && differ < 86400000L) ret = "今天";
		else if (differ >= 86400000L && differ < 172800000L) ret = "明天";
		else if (differ >= 172800000L && differ < 259200000L) ret = "后天";
		return ret;
	}

	/**
	 * Returns year, a 1-based month and the day of the month.
	 */
	public int[] getDate() {
		return new int[] {
				this.date.get(Calendar.YEAR),
				this.date.get(Calendar.MONTH) + 1,
				this.date.get(Calendar.DAY_OF_MONTH),
		};
	}

	/**
	 * The whole view is the click target.
	 */
	public void setDateClickListener(OnClickListener l) {
		this.setOnClickListener(l);
	}

}
