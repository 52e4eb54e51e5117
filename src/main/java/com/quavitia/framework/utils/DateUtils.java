package com.quavitia.framework.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers shared by the plane screens. Dates travel as "yyyy-MM-dd" strings and times as
 * "HH:mm"; calendars are in the device zone unless the name says Beijing / East8 / Gmt8.
 */
public class DateUtils {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_PATTERN = DATE_FORMAT;
    public static final String PATTERN_DATE = DATE_FORMAT;
    public static final String PATTERN_WEEK = "EEEE";
    public static final String DISPLAY_DATE_FORMAT = "MM月dd日";
    public static final String HEADER_DATE_FORMAT = "MM月dd日";
    public static final String LIST_DATE_FORMAT = "MM-dd";

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private DateUtils() {
    }

    public static TimeZone getBeijingTimeZone() {
        return TimeZone.getTimeZone("GMT+8");
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar getCurrentCalendar() {
        return getCalendar();
    }

    public static Calendar currentCalendar() {
        return getCalendar();
    }

    public static Calendar getCalendarInstance() {
        return getCalendar();
    }

    public static Calendar newCalendar() {
        return getCalendar();
    }

    public static Calendar now() {
        return getCalendar();
    }

    public static Calendar getBeijingCalendar() {
        return Calendar.getInstance(getBeijingTimeZone());
    }

    public static Calendar getEast8Calendar() {
        return getBeijingCalendar();
    }

    public static Calendar getGmt8Calendar() {
        return getBeijingCalendar();
    }

    /** Today at 00:00 in the device zone. */
    public static Date today() {
        Calendar c = getCalendar();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : getDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /** "yyyy-MM-dd" text of the date. */
    public static String formatDate(Date date) {
        return format(date, DATE_FORMAT);
    }

    public static String dateToString(Date date) {
        return formatDate(date);
    }

    /** Parses "yyyy-MM-dd" (a longer text is read up to its date); null when it is not a date. */
    public static Date parseDate(String date) {
        return parse(date, getDateFormat(DATE_FORMAT));
    }

    public static Date parse(String date) {
        return parseDate(date);
    }

    public static Date getDate(String date) {
        return parseDate(date);
    }

    public static Date stringToDate(String date) {
        return parseDate(date);
    }

    private static Date parse(String date, DateFormat format) {
        if (date == null || date.length() == 0) {
            return null;
        }
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Re-formats a date text read with {@code from} into {@code to}; null when it can't be read. */
    public static String convertFormat(String date, DateFormat from, DateFormat to) {
        Date d = parse(date, from);
        return d == null ? null : to.format(d);
    }

    public static String formatDate(String date, DateFormat from, DateFormat to) {
        return convertFormat(date, from, to);
    }

    public static String transformDateFormat2DateFormat(String date, DateFormat from, DateFormat to) {
        return convertFormat(date, from, to);
    }

    /** A "yyyy-MM-dd" text shown as "yyyy年MM月dd日"; other texts are read with {@code pattern}. */
    public static String formatDate(String date, String pattern) {
        return convertFormat(date, getDateFormat(pattern), getDateFormat("yyyy年MM月dd日"));
    }

    /** The weekday (in {@code weekPattern}) of a date text read with {@code datePattern}. */
    public static String formatWeek(String date, String datePattern, String weekPattern) {
        return convertFormat(date, getDateFormat(datePattern), getDateFormat(weekPattern));
    }

    /** "周一" ... "周日". */
    public static String formatWeek(Date date) {
        if (date == null) {
            return "";
        }
        Calendar c = getCalendar();
        c.setTime(date);
        return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String formatDay(Date date) {
        return getDateLabel(date);
    }

    /** "今天", "明天" or "后天" for the next days, else the weekday ("周一"). */
    public static String getDateLabel(Date date) {
        if (date == null) {
            return "";
        }
        String day = formatDate(date);
        Calendar c = getCalendar();
        String[] names = {"今天", "明天", "后天"};
        for (String name : names) {
            if (day.equals(formatDate(c.getTime()))) {
                return name;
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return formatWeek(date);
    }

    public static String describeDate(String date, DateFormat format) {
        return getDateLabel(parse(date, format));
    }

    public static String getWeekDay(String date, DateFormat format) {
        return formatWeek(parse(date, format));
    }

    public static String getDayOfWeek(String date, DateFormat format) {
        return formatWeek(parse(date, format));
    }

    public static Date addDays(Date date, int days) {
        Calendar c = getCalendar();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** Compares the days (not the times) of two dates: negative, 0 or positive. */
    public static int compareDate(Date a, Date b) {
        return formatDate(a).compareTo(formatDate(b));
    }

    /** "HH:mm" as hours*100+minutes ("09:30" gives 930); other texts give 0. */
    public static int parseTime(String time) {
        if (time == null || time.length() != 5 || time.charAt(2) != ':') {
            return 0;
        }
        try {
            return Integer.parseInt(time.substring(0, 2)) * 100 + Integer.parseInt(time.substring(3));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseHourMinute(String time) {
        return parseTime(time);
    }

    /** Whether the time text, read with {@code pattern} in the device zone, lies after now. */
    public static boolean isAfterNow(String time, String pattern) {
        Date d = parse(time, getDateFormat(pattern));
        return d != null && d.getTime() > System.currentTimeMillis();
    }
}
