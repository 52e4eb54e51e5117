/*
 * Holds a name and two image URLs, filled from JSON or from a Parcel, and reports whether either
 * URL is an http link.
 */
package com.quavitia.model.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import com.quavitia.apps.StringUtils;

public class PlaneImages implements Parcelable {

	public String name = "", globalImage = "", detailImage = "";

	public PlaneImages() {
	}

	public PlaneImages(Parcel source) {

		readFromParcel(source);
	}

	/**
	 * Reads the URLs from a nested "images" object; without it they keep their earlier values.
	 */
	public void fromJson(JSONObject json) {

		if (json != null) {

			// Read from the top-level object; optString gives "" when the key is missing.
			name = json.optString("name");

			json = json.optJSONObject("images");

			if (json != null) {

				globalImage = json.optString("global");

				detailImage = json.optString("detail");
			}
		}
	}

	/**
	 * Any URL with the "http" prefix counts, which also covers "https".
	 */
	public boolean hasHttpImage() {
		boolean ishttp = false;
		if (!StringUtils.isEmpty(globalImage) && globalImage.startsWith("http")) {
			ishttp = true;
		}
		if (!StringUtils.isEmpty(detailImage) && detailImage.startsWith("http")) {
			ishttp = true;
		}
		return ishttp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are read in the same order that writeToParcel writes them.
	 */
	public void readFromParcel(Parcel source) {

		if (source != null) {

			name = source.readString();
			globalImage = source.readString();
			detailImage = source.readString();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		if (dest != null) {

			dest.writeString(name);
			dest.writeString(globalImage);
			dest.writeString(detailImage);
		}
	}

	public static final Parcelable.Creator<PlaneImages> CREATOR = new Parcelable.Creator<PlaneImages>() {
		public PlaneImages createFromParcel(Parcel source) {
			return new PlaneImages(source);
		}

		public PlaneImages[] newArray(int size) {
			return new PlaneImages[size];
		}
	};
}
