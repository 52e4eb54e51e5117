/*
 * Builds a route's bargain fare from a server object, turning the date text into a day in
 * milliseconds and the discount percent into display text, and carries the four values through a
 * Parcel.
 */
package com.quavitia.dalritec.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A bargain fare of a route on a day, as getFlightWithTuijian answers it: {"date" ("2013-05-04"),
 * "price", "discount" (percent of the full fare), "flightno"}; the day is kept in milliseconds.
 */
public class FlightDiscount implements Parcelable {
    public long date;
    public String price = "";
    public String discount = "";
    public String flightNo = "";

    public FlightDiscount() {
    }

    public FlightDiscount(JSONObject json) {
        // Starts from the calendar getEast8CalendarTimeIs0 returns; when the date text does not
        // split into three parts, that calendar's day is kept unchanged.
        java.util.Calendar day = unnamed.AppUtils.getEast8CalendarTimeIs0();
        String[] ymd = json.optString("date").split("-");
        if (ymd.length == 3) {
            // Calendar months count from 0, so "2013-05-04" sets year 2013, month index 4 (May),
            // day 4.
            day.set(unnamed.AppUtils.stringToInteger(ymd[0]), unnamed.AppUtils.stringToInteger(ymd[1]) - 1,
                    unnamed.AppUtils.stringToInteger(ymd[2]));
        }
        date = day.getTimeInMillis();
        price = json.optString("price");
        int percent = json.optInt("discount");
        // Only 1 to 99 counts as a discount: 85 gives "8.5折", while 0 (also what a missing key
        // gives), 100 or more, or a negative number give "全价".
        discount = percent > 0 && percent < 100 ? (percent / 10.0) + "折" : "全价";
        flightNo = json.optString("flightno");
    }

    public FlightDiscount(Parcel in) {
        date = in.readLong();
        price = in.readString();
        discount = in.readString();
        flightNo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeString(price);
        dest.writeString(discount);
        dest.writeString(flightNo);
    }

    public static final Parcelable.Creator<FlightDiscount> CREATOR = new Parcelable.Creator<FlightDiscount>() {
        @Override
        public FlightDiscount createFromParcel(Parcel source) {
            return new FlightDiscount(source);
        }

        @Override
        public FlightDiscount[] newArray(int size) {
            return new FlightDiscount[size];
        }
    };
}
