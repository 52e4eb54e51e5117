package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An agency's offer on a flight, as getOTA and getOTADetail answer it: {"sign", "ota" (name),
 * "price", "dis", "seatspace", "seatspacecode", "server_tel", "server_tel_time", "emer_tel",
 * "dm", "siteno", "refund", "rule", the adult and child fare parts...}.
 */
public class FlightInfo {
    public String otaName = "";
    public String price = "";
    public String discount = "";
    public String queryId = "";
    private JSONObject json = new JSONObject();

    public FlightInfo() {
    }

    public FlightInfo(JSONObject json) {
        setJSONObject(json);
    }

    public void setJSONObject(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
        otaName = this.json.optString("ota", this.json.optString("name"));
        price = this.json.optString("price");
        discount = this.json.optString("dis");
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public void copyFrom(FlightInfo other) {
        if (other == null) {
            return;
        }
        try {
            setJSONObject(new JSONObject(other.json.toString()));
        } catch (JSONException e) {
            setJSONObject(new JSONObject());
        }
        queryId = other.queryId;
    }

    public String getSign() {
        return json.optString("sign");
    }

    public String get(String key) {
        return json.optString(key);
    }
}
