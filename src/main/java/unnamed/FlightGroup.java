/*
 * Wraps one flight of a search answer and reads its fields from the JSON object on each call, not
 * once at construction. Missing text fields read as empty strings and missing numbers as 0,
 * through the optString and optInt defaults. The airline code falls back to the flight number's
 * prefix, and that code is what the short-name lookup and the logo path use. The agencies' offers
 * stay null until setOtas is called.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One flight of a search answer with its lowest fare ({"fn", "co", "co_name", "s_time", "a_time",
 * "s_airport_name", "a_airport_name", "s_station", "a_station", "price", "dis", "stop_times",
 * "is_shared", "queryid", ...}); its agents' offers are added when fetched.
 */
public class FlightGroup {

    protected JSONObject json;
    private ArrayList<FlightInfo> otas;

    /**
     * A null object is replaced by an empty one, so every getter can read json without a null
     * check.
     */
    public FlightGroup(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public String getFn() {
        return json.optString("fn");
    }

    /** Airline code: "co", else the flight number's first two characters. */
    public String getCo() {
        String co = json.optString("co");
        if (co.length() > 0) {
            return co;
        }
        // With "co" empty and fn "CA1234" this gives "CA"; a flight number shorter than two
        // characters is returned whole, and an empty one gives "".
        String fn = getFn();
        return fn.length() >= 2 ? fn.substring(0, 2) : fn;
    }

    public String getCoShortName(Context context) {
        String name = json.optString("co_name");
        if (name.length() > 0) {
            return name;
        }
        // Only reached when the answer carries no "co_name"; the airlines database is opened and
        // closed again on every such call.
        AirlinesDatabaseHelper db = AirlinesDatabaseHelper.getAirlinesDatabaseHelper(context);
        db.open();
        name = db.getShortNameWithCode(getCo());
        db.close();
        return name;
    }

    public String getSTime() {
        return json.optString("s_time");
    }

    public String getATime() {
        return json.optString("a_time");
    }

    public String getSAirportName(Context context) {
        return json.optString("s_airport_name");
    }

    public String getAAirportName(Context context) {
        return json.optString("a_airport_name");
    }

    public String getSAirport() {
        return json.optString("s_airport");
    }

    public String getAAirport() {
        return json.optString("a_airport");
    }

    public String getSStation() {
        return json.optString("s_station");
    }

    public String getAStation() {
        return json.optString("a_station");
    }

    public String getPlaneCode() {
        return json.optString("plane_code");
    }

    public String getPlaneType() {
        return json.optString("plane_type");
    }

    public String getShareFn() {
        return json.optString("sharefn");
    }

    public String getDis() {
        return json.optString("dis");
    }

    public boolean isStopTime() {
        // Any positive stop count counts as stopping, so 1 and 2 both give true.
        return json.optInt("stop_times") > 0;
    }

    public boolean isShared() {
        // Only exactly 1 means shared; other values such as 2 give false.
        return json.optInt("is_shared") == 1;
    }

    public String getQueryId() {
        return json.optString("queryid");
    }

    public String getOtaSign() {
        return json.optString("otasign");
    }

    public int getPrice() {
        return AppUtils.stringToInteger(json.optString("price"));
    }

    public String getPriceString() {
        return String.valueOf(getPrice());
    }

    /** Minutes of the day the flight leaves at, from "HH:mm". */
    public int getDepartMinutes() {
        // For "08:35" this gives 8 * 60 + 35 = 515; a time that does not split into exactly two
        // parts gives 0, so such a flight sorts and filters as leaving at midnight.
        String[] hm = getSTime().split(":");
        return hm.length == 2 ? AppUtils.stringToInteger(hm[0]) * 60 + AppUtils.stringToInteger(hm[1]) : 0;
    }

    /** The airline's logo, when it was downloaded into the icons folder. */
    public Bitmap getIcon() {
        // The file is looked up by airline code alone; BitmapFactory.decodeFile returns null when
        // the file is absent or cannot be decoded, so callers must handle a null logo.
        return BitmapFactory.decodeFile(AppUtils.getIconsPath() + "/" + getCo());
    }

    /**
     * Null until setOtas has run; FlightListAdapter.buildRows checks for that before adding an
     * offers row.
     */
    public ArrayList<FlightInfo> getOtas() {
        return otas;
    }

    public void setOtas(ArrayList<FlightInfo> otas) {
        this.otas = otas;
    }
}
