/*
 * Shows the depart and return dates of a round trip, each as month-day text plus a label, inside
 * the inflated view_round_date_input layout. The string setters parse with DateUtils and hand the
 * result to the Calendar setters, which ignore null. The label is today, tomorrow or the day after
 * when the date matches one of them, and otherwise the weekday. Hosts set listeners for clicks on
 * each date block, and adjustArriveDateIfNeeded keeps the return date from falling before
 * departure.
 */
package com.quavitia.plane2.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.dalritec.plane.R;

import java.util.Calendar;
import java.util.Date;

public class PlaneRoundDateInputView extends LinearLayout {

  private TextView departDateText;
  private TextView departDayText;
  private TextView arriveDateText;
  private TextView arriveDayText;
  /**
   * Both dates stay null until a non-null date is set, and the getters then return the very
   * Calendar that the caller passed in.
   */
  private Calendar departDate;
  private Calendar arriveDate;

  public PlaneRoundDateInputView(Context context) {
    super(context);
    initView(context);
  }

  public PlaneRoundDateInputView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public PlaneRoundDateInputView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  /**
   * Each constructor calls this, so the four TextViews are looked up once, right after inflating
   * into this layout.
   */
  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_round_date_input, this);
    departDateText = (TextView) findViewById(R.id.roundDepartDate);
    departDayText = (TextView) findViewById(R.id.roundDepartDay);
    arriveDateText = (TextView) findViewById(R.id.roundArriveDate);
    arriveDayText = (TextView) findViewById(R.id.roundArriveDay);
  }

  public Calendar getDepartDate() {
    return departDate;
  }

  public void setDepartDate(Calendar departDate) {
    // A null date is ignored, and the stored value and the shown text both stay as they were.
    if (departDate != null) {
      departDateText.setText(formatDate(departDate));
      departDayText.setText(formatDateLabel(departDate));
      this.departDate = departDate;
    }
  }

  public Calendar getArriveDate() {
    return arriveDate;
  }

  public void setArriveDate(Calendar arriveDate) {
    if (arriveDate != null) {
      arriveDateText.setText(formatDate(arriveDate));
      arriveDayText.setText(formatDateLabel(arriveDate));
      this.arriveDate = arriveDate;
    }
  }

  public String getDepartDateByString() {
    return departDate == null ? null : DateUtils.dateToString(departDate.getTime());
  }

  /**
   * A null, empty or unparseable string ends as a null Calendar, so the call changes nothing, and
   * a parse failure is only logged.
   */
  public void setDepartDateByString(String departDate) {
    Date date = null;
    if (departDate != null && !departDate.isEmpty()) {
      try {
        date = DateUtils.stringToDate(departDate);
      } catch (Exception e) {
        Log.w("PlaneRoundDateInputView", "setDepartDateByString解析出发日期失败");
      }
    }

    Calendar calendar = null;
    if (date != null) {
      calendar = DateUtils.getCalendar();
      calendar.setTime(date);
    }

    setDepartDate(calendar);
  }

  public String getArriveDateByString() {
    return arriveDate == null ? null : DateUtils.dateToString(arriveDate.getTime());
  }

  /**
   * Uses the same conversion as setDepartDateByString, but for the return date.
   */
  public void setArriveDateByString(String arriveDate) {
    Date date = null;
    if (arriveDate != null && !arriveDate.isEmpty()) {
      try {
        date = DateUtils.stringToDate(arriveDate);
      } catch (Exception e) {
        Log.w("PlaneRoundDateInputView", "setArriveDateByString解析到达日期失败");
      }
    }

    Calendar calendar = null;
    if (date != null) {
      calendar = DateUtils.getCalendar();
      calendar.setTime(date);
    }

    setArriveDate(calendar);
  }

  /**
   * Compares the DateUtils string forms of the two dates, so both must already be set. If
   * departure sorts after return, as with a June 10 departure and a June 8 return, the return date
   * becomes departure plus two days, June 12. Equal dates are left alone.
   */
  public void adjustArriveDateIfNeeded() {
    if (getDepartDateByString().compareTo(getArriveDateByString()) > 0) {
      // A fresh Calendar is used so that adding days does not move the stored depart date.
      Calendar arriveDate = DateUtils.getCalendar();
      arriveDate.setTime(getDepartDate().getTime());
      arriveDate.add(Calendar.DAY_OF_MONTH, 2);  //返回日期调整为出发日期+2日
      setArriveDate(arriveDate);
    }
  }

  public void setOnDepartDateClickListener(OnClickListener onDepartDateClickListener) {
    findViewById(R.id.roundDepartDateBlock).setOnClickListener(onDepartDateClickListener);
  }

  public void setOnArriveDateClickListener(OnClickListener onArriveDateClickListener) {
    findViewById(R.id.roundArriveDateBlock).setOnClickListener(onArriveDateClickListener);
  }

  /**
   * 格式化日期 示例: 6月3日
   */
  private String formatDate(Calendar date) {
    // MONTH is zero-based, so one is added. The two ints are summed before string concatenation
    // starts, so June 3 gives 5 + 1 = 6 and "6月3日".
    return date.get(Calendar.MONTH) + 1 + "月" + date.get(Calendar.DATE) + "日";
  }

  /**
   * 格式化日期显示
   */
  private String formatDateLabel(Calendar date) {
    // An empty relative name means the date is none of the next three days, so the weekday is
    // shown instead.
    String dateLabel = getRelativeDayName(date);
    if (dateLabel.isEmpty()) {
      dateLabel = getWeekdayName(date);
    }
    return dateLabel;
  }

  /**
   * 获取和今天相对的日期描述: 今天、明天、后天
   */
  private String getRelativeDayName(Calendar date) {
    // Days are matched by their DateUtils string forms rather than by Calendar instants, and today
    // is read afresh on each call.
    String departDateStr = DateUtils.dateToString(date.getTime());
    String todayStr = DateUtils.dateToString(DateUtils.getCalendar().getTime());
    Calendar tomorrow = DateUtils.getCalendar();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    String tomorrowStr = DateUtils.dateToString(tomorrow.getTime());
    Calendar afterTomorrow = DateUtils.getCalendar();
    afterTomorrow.add(Calendar.DAY_OF_MONTH, 2);
    String afterTomorrowStr = DateUtils.dateToString(afterTomorrow.getTime());

    String rt = "";
    if (departDateStr.equals(todayStr)) {
      rt = "今天";
    } else if (departDateStr.equals(tomorrowStr)) {
      rt = "明天";
    } else if (departDateStr.equals(afterTomorrowStr)) {
      rt = "后天";
    }
    return rt;
  }

  /**
   * 获取日期是周几
   */
  private String getWeekdayName(Calendar date) {
    int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);

    String dayName = "";
    switch (dayOfWeek) {
      case Calendar.SUNDAY:
        dayName = "周日";
        break;
      case Calendar.MONDAY:
        dayName = "周一";
        break;
      case Calendar.TUESDAY:
        dayName = "周二";
        break;
      case Calendar.WEDNESDAY:
        dayName = "周三";
        break;
      case Calendar.THURSDAY:
        dayName = "周四";
        break;
      case Calendar.FRIDAY:
        dayName = "周五";
        break;
      case Calendar.SATURDAY:
        dayName = "周六";
        break;
    }

    return dayName;
  }
}
