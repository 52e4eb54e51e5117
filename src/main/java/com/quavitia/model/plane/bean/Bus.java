package com.quavitia.model.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One airport bus or fast-track line from the "bus" / "fast_track" arrays of the airport help
 * info (getAirplaneInfo). Type "1" runs from the city to the airport, "0" from the airport to the
 * city. The list shows depart-arrive, the detail startStation-endStation: the same two stops.
 */
public class Bus implements Parcelable {

	public String type = "";
	public String name = "";
	public String price = "";
	public String startStation = "";
	public String endStation = "";
	public String depart = "";
	public String arrive = "";
	public String workingTime = "";
	public String period = "";
	public String times = "";
	public String stops = "";

	public Bus() {
	}

	public String getType() {
		return type;
	}

	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		type = json.optString("type");
		name = json.optString("name");
		price = json.optString("price");
		startStation = json.optString("start_station");
		endStation = json.optString("end_station");
		depart = startStation;
		arrive = endStation;
		workingTime = json.optString("working_time");
		period = json.optString("period");
		times = json.optString("times");
		stops = json.optString("stops");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeStringArray(new String[] { type, name, price, startStation, endStation, depart, arrive,
				workingTime, period, times, stops });
	}

	public static final Parcelable.Creator<Bus> CREATOR = new Parcelable.Creator<Bus>() {
		@Override
		public Bus createFromParcel(Parcel in) {
			String[] s = in.createStringArray();
			Bus b = new Bus();
			b.type = s[0]; b.name = s[1]; b.price = s[2]; b.startStation = s[3]; b.endStation = s[4];
			b.depart = s[5]; b.arrive = s[6]; b.workingTime = s[7]; b.period = s[8]; b.times = s[9];
			b.stops = s[10];
			return b;
		}

		@Override
		public Bus[] newArray(int size) {
			return new Bus[size];
		}
	};
}
