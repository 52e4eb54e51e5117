/*
 * Parses the data array of getOTA once, at construction, into FlightInfo objects; getOtaList hands
 * back that same list on every call.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;

/** Answer of getOTA: {"apicode", "data": the agencies' offers on one flight}. */
public class OtaListResponse extends ApiResult {

    private final ArrayList<FlightInfo> otas = new ArrayList<FlightInfo>();

    public OtaListResponse(String result) {
        super(result);
        JSONArray array = getDataArray();
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped, so a list index can differ from the
            // index in the array.
            if (array.optJSONObject(i) != null) {
                otas.add(new FlightInfo(array.optJSONObject(i)));
            }
        }
    }

    public ArrayList<FlightInfo> getOtaList() {
        return otas;
    }
}
