/*
 * Holds one flight's status on a day, filled from a server object or from a Parcel, and hands its
 * notices to the notices screen as JSON text. The JSON constructor reads the fields and the notice
 * list. writeToParcel and the Parcel constructor, reached through CREATOR, must agree exactly on
 * order: seventeen strings, then a three-element boolean array, then a count followed by that many
 * notices written as date, time and content strings.
 */
package com.quavitia.dalritec.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.MessageItem;

/**
 * A flight's status on a day, as the status queries answer it: {"sid" (the follow id), "fn",
 * "airline", "date", "status", "depart", "arrive", "departairport", "arriveairport",
 * "departterminal", "arriveterminal", "plandeparttime", "planarrivetime", "predicteddeparttime",
 * "predictedarrivetime", "actualdeparttime", "actualarrivetime", "followed", "followable",
 * "messages": [{"date", "time", "content"}]}.
 */
public class FlightStatus implements Parcelable {
    public String sid = "";
    public String flightNo = "";
    public String airline = "";
    public String date = "";
    public String status = "";
    public String departCity = "";
    public String arriveCity = "";
    public String departAirport = "";
    public String arriveAirport = "";
    public String departTerminal = "";
    public String arriveTerminal = "";
    public String plannedDepartTime = "";
    public String plannedArriveTime = "";
    public String estimatedDepartTime = "";
    public String estimatedArriveTime = "";
    public String actualDepartTime = "";
    public String actualArriveTime = "";
    public boolean followed;
    public boolean canFollow;
    /**
     * Not read from JSON; it is kept only across a Parcel, as the third boolean.
     */
    public boolean hasUnread;
    /**
     * Starts empty, so an object with no "messages" key, or the no-argument constructor, gives an
     * empty list, not null.
     */
    public ArrayList<MessageItem> messages = new ArrayList<MessageItem>();

    public FlightStatus() {
    }

    /**
     * Key names differ from field names in several places (fn, depart, plandeparttime,
     * predicteddeparttime and so on), so match on the key when changing a field.
     */
    public FlightStatus(JSONObject json) {
        sid = json.optString("sid");
        flightNo = json.optString("fn");
        airline = json.optString("airline");
        date = json.optString("date");
        status = json.optString("status");
        departCity = json.optString("depart");
        arriveCity = json.optString("arrive");
        departAirport = json.optString("departairport");
        arriveAirport = json.optString("arriveairport");
        departTerminal = json.optString("departterminal");
        arriveTerminal = json.optString("arriveterminal");
        plannedDepartTime = json.optString("plandeparttime");
        plannedArriveTime = json.optString("planarrivetime");
        estimatedDepartTime = json.optString("predicteddeparttime");
        estimatedArriveTime = json.optString("predictedarrivetime");
        actualDepartTime = json.optString("actualdeparttime");
        actualArriveTime = json.optString("actualarrivetime");
        followed = json.optBoolean("followed");
        // An absent "followable" key counts as followable, while an absent "followed" key counts
        // as not followed.
        canFollow = json.optBoolean("followable", true);
        JSONArray array = json.optJSONArray("messages");
        // A missing or non-array "messages" ends the loop at once through the null check; entries
        // that are not objects are skipped, so the list can be shorter than the array.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject m = array.optJSONObject(i);
            if (m != null) {
                MessageItem item = new MessageItem();
                item.date = m.optString("date");
                item.time = m.optString("time");
                item.content = m.optString("content");
                messages.add(item);
            }
        }
    }

    public FlightStatus(Parcel in) {
        sid = in.readString();
        flightNo = in.readString();
        airline = in.readString();
        date = in.readString();
        status = in.readString();
        departCity = in.readString();
        arriveCity = in.readString();
        departAirport = in.readString();
        arriveAirport = in.readString();
        departTerminal = in.readString();
        arriveTerminal = in.readString();
        plannedDepartTime = in.readString();
        plannedArriveTime = in.readString();
        estimatedDepartTime = in.readString();
        estimatedArriveTime = in.readString();
        actualDepartTime = in.readString();
        actualArriveTime = in.readString();
        // The flags come in the order followed, canFollow, hasUnread, matching the array
        // writeToParcel builds; the array is sized 3 to match the written length.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        followed = flags[0];
        canFollow = flags[1];
        hasUnread = flags[2];
        // The notice count written before the triples tells how many date, time and content
        // strings follow.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            MessageItem item = new MessageItem();
            item.date = in.readString();
            item.time = in.readString();
            item.content = in.readString();
            messages.add(item);
        }
    }

    /** The notices as a JSON array text, for the notices screen. */
    public String getMessageArrayString() {
        // Builds a fresh array on each call, one object per notice with keys date, time and
        // content, the same shape the JSON constructor reads.
        JSONArray array = new JSONArray();
        try {
            for (MessageItem item : messages) {
                JSONObject m = new JSONObject();
                m.put("date", item.date);
                m.put("time", item.time);
                m.put("content", item.content);
                array.put(m);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(flightNo);
        dest.writeString(airline);
        dest.writeString(date);
        dest.writeString(status);
        dest.writeString(departCity);
        dest.writeString(arriveCity);
        dest.writeString(departAirport);
        dest.writeString(arriveAirport);
        dest.writeString(departTerminal);
        dest.writeString(arriveTerminal);
        dest.writeString(plannedDepartTime);
        dest.writeString(plannedArriveTime);
        dest.writeString(estimatedDepartTime);
        dest.writeString(estimatedArriveTime);
        dest.writeString(actualDepartTime);
        dest.writeString(actualArriveTime);
        // The three booleans go as one array; the Parcel constructor splits it back by position.
        dest.writeBooleanArray(new boolean[] {followed, canFollow, hasUnread});
        // The count comes before the notices so the reader knows how many string triples to take.
        dest.writeInt(messages.size());
        for (MessageItem item : messages) {
            dest.writeString(item.date);
            dest.writeString(item.time);
            dest.writeString(item.content);
        }
    }

    public static final Parcelable.Creator<FlightStatus> CREATOR = new Parcelable.Creator<FlightStatus>() {
        @Override
        public FlightStatus createFromParcel(Parcel source) {
            return new FlightStatus(source);
        }

        @Override
        public FlightStatus[] newArray(int size) {
            return new FlightStatus[size];
        }
    };
}
