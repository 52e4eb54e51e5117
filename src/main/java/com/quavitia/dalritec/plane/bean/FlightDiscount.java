package com.quavitia.dalritec.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A bargain fare of a route on a day: {"date" (seconds), "price", "discount", "fn"}; date is kept
 * in milliseconds.
 */
public class FlightDiscount implements Parcelable {
    public long date;
    public String price = "";
    public String discount = "";
    public String flightNo = "";

    public FlightDiscount() {
    }

    public FlightDiscount(JSONObject json) {
        date = json.optLong("date") * 1000L;
        price = json.optString("price");
        discount = json.optString("discount");
        flightNo = json.optString("fn");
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
