/*
 * Parses a flight status answer. The ApiResult constructor reads the text, then each object of the
 * data array becomes a FlightStatus, in array order; entries that are not objects are skipped.
 */
package unnamed;

import com.quavitia.dalritec.plane.bean.FlightStatus;

import java.util.ArrayList;

import org.json.JSONArray;

/** Answer of a status query: {"apicode", "msg", "data": [flight status...]}. */
public class FlightStatusResponse extends ApiResult {

    private final ArrayList<FlightStatus> statuses = new ArrayList<FlightStatus>();

    public FlightStatusResponse(String result) {
        super(result);
        JSONArray array = getDataArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                statuses.add(new FlightStatus(array.optJSONObject(i)));
            }
        }
    }

    /**
     * Returns the held list itself, so changes a caller makes show up in this response.
     */
    public ArrayList<FlightStatus> getHangbanStatuses() {
        return statuses;
    }
}
