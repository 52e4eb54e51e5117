package unnamed;

import org.json.JSONObject;

/** One flight of a search answer with its lowest fare; its agents' offers are added later. */
public class FlightGroup {

    protected JSONObject json;

    public FlightGroup(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public String getFn() {
        return json.optString("fn");
    }

    /** Airline code: the flight number's first two characters. */
    public String getCo() {
        String fn = getFn();
        return fn.length() >= 2 ? fn.substring(0, 2) : fn;
    }

    public int getPrice() {
        return AppUtils.stringToInteger(json.optString("price"));
    }

    public String getPriceString() {
        return String.valueOf(getPrice());
    }
}
