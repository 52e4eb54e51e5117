/*
 * Holds a gate's name and two image addresses, filled from JSON by setJSONObject and carried
 * through a Parcel. writeToParcel and readFromParcel must keep the same order: name, globalImage,
 * detailImage. hasImage reports whether either image string starts with "http".
 */
package com.quavitia.dalritec.plane.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.GateCreator;
import unnamed.AppUtils;

public class Gate implements Parcelable {
    public String name;
    public String globalImage;
    public String detailImage;

    /**
     * Empty strings rather than null give hasImage and the Parcel writes defined values.
     */
    public Gate() {
        name = "";
        globalImage = "";
        detailImage = "";
    }

    public Gate(Parcel parcel) {
        this();
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (null != dest) {
            dest.writeString(name);

            dest.writeString(globalImage);
            dest.writeString(detailImage);
        }
    }

    public void setJSONObject(JSONObject jsonObject) {
        if (null != jsonObject) {
            name = jsonObject.optString("name");

            // Image addresses sit in a nested "images" object; if it is absent, both images keep
            // their previous values.
            JSONObject images = jsonObject.optJSONObject("images");
            if (images != null) {
                globalImage = images.optString("global");
                detailImage = images.optString("detail");
            }
        }
    }

    public boolean hasImage() {
        // An image counts only if it is non-empty and starts with "http", which also accepts
        // "https"; for example "/img/a.png" gives false.
        boolean globalImageFlag = (!AppUtils.isEmpty(globalImage) && globalImage.startsWith("http"));
        boolean detailImageFlag = (!AppUtils.isEmpty(detailImage) && detailImage.startsWith("http"));

        return (globalImageFlag || detailImageFlag);
    }

    public static final Parcelable.Creator<Gate> CREATOR = new GateCreator();

    /**
     * Reads in the order writeToParcel writes; a null source leaves all three fields unchanged.
     */
    public void readFromParcel(Parcel source) {
        if (null != source) {
            name = source.readString();

            globalImage = source.readString();
            detailImage = source.readString();
        }
    }
}
