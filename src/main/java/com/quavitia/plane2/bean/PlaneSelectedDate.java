/*
 * Stores a calendar day as three ints with a 1-based month, built from an int array or from a
 * Date, and prints it as zero-padded year-month-day text.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A day picked in the date pages. toString gives "yyyy-MM-dd" with a 1-based month.
 */
public class PlaneSelectedDate implements Serializable {
    private int year;
    private int month;
    private int day;

    /** From {year, month (1-12), day}. */
    public static PlaneSelectedDate newInstance(int[] date) {
        // The array needs at least three elements, else an ArrayIndexOutOfBoundsException; values
        // are stored unchecked, so month 13 stays 13.
        PlaneSelectedDate d = new PlaneSelectedDate();
        d.year = date[0];
        d.month = date[1];
        d.day = date[2];
        return d;
    }

    public static PlaneSelectedDate newInstance(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months count from 0, hence the +1: a Date in March yields 2, which is stored as
        // 3.
        return newInstance(new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)});
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII; year 7, month 3, day 9 print as "0007-03-09".
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
