package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Answer of the flight search (getflightwiththreecode): {"apicode", "queryid", "coList", "data":
 * the day's flights of the route}.
 */
public class FlightListResponse extends ApiResult {

    private final ArrayList<FlightGroup> flights = new ArrayList<FlightGroup>();

    public FlightListResponse(String result) {
        super(result);
        JSONArray array = getDataArray();
        {
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    flights.add(new FlightGroup(array.optJSONObject(i)));
                }
            }
        }
    }

    public ArrayList<FlightGroup> getFlightList() {
        return flights;
    }

    public String getQueryId() {
        return json.optString("queryid");
    }

    /** The airline codes of the flights, each once, in list order. */
    public ArrayList<String> getCoList() {
        ArrayList<String> cos = new ArrayList<String>();
        for (FlightGroup flight : flights) {
            String co = flight.getCo();
            if (!AppUtils.isEmpty(co) && !cos.contains(co)) {
                cos.add(co);
            }
        }
        return cos;
    }

    /** The lowest fare among the flights, 0 without flights. */
    public int getLowestPrice() {
        int lowest = 0;
        for (FlightGroup flight : flights) {
            int price = flight.getPrice();
            if (price > 0 && (lowest == 0 || price < lowest)) {
                lowest = price;
            }
        }
        return lowest;
    }
}
