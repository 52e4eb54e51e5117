package unnamed;

import org.json.JSONObject;

/** Answer of getairportwithcity: {"apicode", "data": {"code", "name", "city"}}. */
public class AirportResponse extends ApiResult {

    private final Airport airport = new Airport();

    public AirportResponse(String result) {
        super(result);
        JSONObject a = getData();
        airport.setCode(a.optString("code"));
        airport.setName(a.optString("name"));
        airport.setCity(a.optString("city"));
    }

    public Airport getAirport() {
        return airport;
    }
}
