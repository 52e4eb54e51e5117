/*
 * Holds one flight's status parsed from a JSON object, copying several values into more than one
 * field so each alias carries the same text. parseJson overwrites the fields and rebuilds the
 * message list; getMessageList turns the messages back into JSON text, which writeToParcel sends
 * as the last string so CREATOR can rebuild them. writeToParcel and createFromParcel must keep the
 * same order of 31 strings and 6 booleans. equals and hashCode look only at sid.
 */
package com.quavitia.model.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One flight's status as the status queries (getflightstatuswithda/-fn, getfollowflightlist,
 * getfollowflightdetail) return it. Several screens read the same value under other names:
 * flightNumber/flightNo/flightName, departTime/planDepartTime, depart/departureCityCode,
 * status/statusCode, sid/flightId. Two statuses are equal when their sids are.
 */
public class FlightStatus implements Parcelable {

	/**
	 * Identity for equals and hashCode; parseJson copies it into flightId.
	 */
	public String sid = "";
	public String flightId = "";
	public String flightNumber = "";
	public String flightNo = "";
	public String flightName = "";
	public String secondFlightName = "";
	public String companyCode = "";
	public String airlineName = "";
	public String planeType = "";
	public String date = "";

	public String depart = "";
	public String arrive = "";
	public String departureCityCode = "";
	public String arrivalCityCode = "";
	public String departAirportCode = "";
	public String arriveAirportCode = "";
	public String departAirport = "";
	public String arriveAirport = "";
	public String departAirline = "";
	public String arriveAirline = "";

	public String departTime = "";
	public String arriveTime = "";
	public String planDepartTime = "";
	public String planArriveTime = "";
	public String predictedDepartTime = "";
	public String predictedArriveTime = "";
	public String actualDepartTime = "";
	public String actualArriveTime = "";

	public String status = "";
	public String statusCode = "";

	/**
	 * parseJson sets followed, followable, active and valid; hasNewMessage and loaded are left as
	 * they were, and within this class only createFromParcel sets them.
	 */
	public boolean followed;
	public boolean followable;
	public boolean hasNewMessage;
	public boolean loaded;
	/**
	 * active and valid start true, the same default parseJson uses when their keys are missing.
	 */
	public boolean active = true;
	public boolean valid = true;

	/**
	 * Replaced, not appended to, on each parseJson.
	 */
	public ArrayList<FlightStatusMessage> messages = new ArrayList<FlightStatusMessage>();

	public FlightStatus() {
	}

	public FlightStatus(JSONObject json) {
		parseJson(json);
	}

	public void parseJson(JSONObject json) {
		if (json == null) {
			// A null object leaves every field as it was.
			return;
		}
		// optString gives "" for a missing key, so absent fields end up empty.
		sid = json.optString("sid");
		flightId = sid;
		flightNumber = json.optString("fn");
		flightNo = flightNumber;
		flightName = flightNumber;
		secondFlightName = json.optString("sharefn");
		companyCode = json.optString("co");
		airlineName = json.optString("coname");
		planeType = json.optString("planetype");
		date = json.optString("date");

		depart = json.optString("depart");
		arrive = json.optString("arrive");
		// Falls back to the depart value just read: {"depart":"PEK"} with no departcode gives
		// "PEK".
		departureCityCode = json.optString("departcode", depart);
		arrivalCityCode = json.optString("arrivecode", arrive);
		departAirportCode = json.optString("departairportcode");
		arriveAirportCode = json.optString("arriveairportcode");
		departAirport = json.optString("departairport");
		arriveAirport = json.optString("arriveairport");
		// Airport name and terminal are joined with no separator: "Capital" and "T3" give
		// "CapitalT3".
		departAirline = departAirport + json.optString("departterminal");
		arriveAirline = arriveAirport + json.optString("arriveterminal");

		planDepartTime = json.optString("plandeparttime");
		planArriveTime = json.optString("planarrivetime");
		// The short time names carry the planned times, not the predicted or actual ones.
		departTime = planDepartTime;
		arriveTime = planArriveTime;
		predictedDepartTime = json.optString("predicteddeparttime");
		predictedArriveTime = json.optString("predictedarrivetime");
		actualDepartTime = json.optString("actualdeparttime");
		actualArriveTime = json.optString("actualarrivetime");

		status = json.optString("status");
		statusCode = status;
		followed = json.optBoolean("followed", false);
		// A missing followable key counts as true, unlike the field's false value after the
		// no-argument constructor.
		followable = json.optBoolean("followable", true);
		active = json.optBoolean("active", true);
		valid = json.optBoolean("valid", true);

		messages = new ArrayList<FlightStatusMessage>();
		JSONArray arr = json.optJSONArray("messages");
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				// Entries that are not objects are skipped.
				JSONObject item = arr.optJSONObject(i);
				if (item != null) {
					FlightStatusMessage m = new FlightStatusMessage();
					m.content = item.optString("content");
					m.date = item.optString("date");
					m.time = item.optString("time");
					messages.add(m);
				}
			}
		}
	}

	/**
	 * The messages as a JSON array string, the form the message list screen reads.
	 */
	public String getMessageList() {
		JSONArray arr = new JSONArray();
		for (FlightStatusMessage m : messages) {
			JSONObject item = new JSONObject();
			// Only strings are put, which can't raise JSONException; the catch is there because
			// put declares it.
			try {
				item.put("content", m.content);
				item.put("date", m.date);
				item.put("time", m.time);
			} catch (JSONException e) {
			}
			arr.put(item);
		}
		// An empty list gives "[]".
		return arr.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FlightStatus)) {
			return false;
		}
		String other = ((FlightStatus) o).sid;
		// A null or empty sid matches no other object, even one with the same empty sid; only the
		// same instance is equal then.
		return sid != null && sid.length() > 0 && sid.equals(other);
	}

	@Override
	public int hashCode() {
		return sid == null ? 0 : sid.hashCode();
	}

	public static class FlightStatusMessage {
		public String content = "";
		public String date = "";
		public String time = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// 31 strings with the message JSON last, at index 30; createFromParcel reads them by
		// position.
		String[] s = { sid, flightId, flightNumber, flightNo, flightName, secondFlightName, companyCode,
				airlineName, planeType, date, depart, arrive, departureCityCode, arrivalCityCode,
				departAirportCode, arriveAirportCode, departAirport, arriveAirport, departAirline,
				arriveAirline, departTime, arriveTime, planDepartTime, planArriveTime, predictedDepartTime,
				predictedArriveTime, actualDepartTime, actualArriveTime, status, statusCode, getMessageList() };
		out.writeStringArray(s);
		// Booleans in this order: followed, followable, hasNewMessage, loaded, active, valid.
		out.writeBooleanArray(new boolean[] { followed, followable, hasNewMessage, loaded, active, valid });
	}

	public static final Parcelable.Creator<FlightStatus> CREATOR = new Parcelable.Creator<FlightStatus>() {
		@Override
		public FlightStatus createFromParcel(Parcel in) {
			String[] s = in.createStringArray();
			// Strings are read before booleans, the order writeToParcel wrote them.
			boolean[] b = in.createBooleanArray();
			FlightStatus f = new FlightStatus();
			int i = 0;
			f.sid = s[i++]; f.flightId = s[i++]; f.flightNumber = s[i++]; f.flightNo = s[i++];
			f.flightName = s[i++]; f.secondFlightName = s[i++]; f.companyCode = s[i++];
			f.airlineName = s[i++]; f.planeType = s[i++]; f.date = s[i++]; f.depart = s[i++];
			f.arrive = s[i++]; f.departureCityCode = s[i++]; f.arrivalCityCode = s[i++];
			f.departAirportCode = s[i++]; f.arriveAirportCode = s[i++]; f.departAirport = s[i++];
			f.arriveAirport = s[i++]; f.departAirline = s[i++]; f.arriveAirline = s[i++];
			f.departTime = s[i++]; f.arriveTime = s[i++]; f.planDepartTime = s[i++];
			f.planArriveTime = s[i++]; f.predictedDepartTime = s[i++]; f.predictedArriveTime = s[i++];
			f.actualDepartTime = s[i++]; f.actualArriveTime = s[i++]; f.status = s[i++];
			f.statusCode = s[i++];
			try {
				// s[i] is the message JSON at index 30; if it doesn't parse or an entry isn't an
				// object, the messages read so far stay and the rest are dropped.
				JSONArray arr = new JSONArray(s[i]);
				for (int k = 0; k < arr.length(); k++) {
					JSONObject item = arr.getJSONObject(k);
					FlightStatusMessage m = new FlightStatusMessage();
					m.content = item.optString("content");
					m.date = item.optString("date");
					m.time = item.optString("time");
					f.messages.add(m);
				}
			} catch (JSONException e) {
			}
			f.followed = b[0]; f.followable = b[1]; f.hasNewMessage = b[2];
			f.loaded = b[3]; f.active = b[4]; f.valid = b[5];
			return f;
		}

		@Override
		public FlightStatus[] newArray(int size) {
			return new FlightStatus[size];
		}
	};
}
