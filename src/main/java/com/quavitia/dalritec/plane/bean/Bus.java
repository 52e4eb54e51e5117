/*
 * Holds one bus line's seven text fields and moves them two ways: the JSON constructor fills them
 * from a server object, and writeToParcel with the Parcel constructor carries them between Android
 * components through CREATOR.
 */
package com.quavitia.dalritec.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** An airport bus line: number, route, from, departure times, to, stops, note. */
public class Bus implements Parcelable {
    public String number = "";
    public String route = "";
    public String departure = "";
    public String departureTime = "";
    public String destination = "";
    public String stop = "";
    public String remark = "";

    public Bus() {
    }

    /**
     * Each field takes the key of the same name, except departureTime, which reads
     * "departure_time"; a missing key gives an empty string.
     */
    public Bus(JSONObject json) {
        number = json.optString("number");
        route = json.optString("route");
        departure = json.optString("departure");
        departureTime = json.optString("departure_time");
        destination = json.optString("destination");
        stop = json.optString("stop");
        remark = json.optString("remark");
    }

    /**
     * Reads the seven strings in exactly the order writeToParcel writes them, so adding or moving
     * a field means changing both places the same way.
     */
    public Bus(Parcel in) {
        number = in.readString();
        route = in.readString();
        departure = in.readString();
        departureTime = in.readString();
        destination = in.readString();
        stop = in.readString();
        remark = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(route);
        dest.writeString(departure);
        dest.writeString(departureTime);
        dest.writeString(destination);
        dest.writeString(stop);
        dest.writeString(remark);
    }

    public static final Parcelable.Creator<Bus> CREATOR = new Parcelable.Creator<Bus>() {
        @Override
        public Bus createFromParcel(Parcel source) {
            return new Bus(source);
        }

        @Override
        public Bus[] newArray(int size) {
            return new Bus[size];
        }
    };
}
