/*
 * Holds one contact's name, area code, phone and extra info, filled from the "name", "area",
 * "phone" and "sub" keys; a null object leaves every field as it was.
 */
package com.quavitia.model.plane.bean;

import org.json.JSONObject;

public class PlaneContact {
    public String contactName;
    public String contactArea;
    public String contactPhone;
    public String subInfo;

    public void parseJson(JSONObject jo) {
        if (null != jo) {
            contactName = jo.optString("name");
            contactArea = jo.optString("area");
            contactPhone = jo.optString("phone");
            subInfo = jo.optString("sub");
        }
    }
}
