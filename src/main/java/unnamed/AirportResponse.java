/*
 * Parses an API answer and at construction copies its data object's code, name and city into an
 * Airport. A missing data object or field yields empty strings, because getData and optString fall
 * back to empty.
 */
package unnamed;

import org.json.JSONObject;

/** Answer of getairportwithcity: {"apicode", "data": {"code", "name", "city"}}. */
public class AirportResponse extends ApiResult {

    private final Airport airport = new Airport();

    public AirportResponse(String result) {
        super(result);
        JSONObject data = getData();
        airport.setCode(data.optString("code"));
        airport.setName(data.optString("name"));
        airport.setCity(data.optString("city"));
    }

    public Airport getAirport() {
        return airport;
    }
}
