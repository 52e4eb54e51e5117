/*
 * Parses a bargain-fare answer. The ApiResult constructor takes the raw text first, then each
 * object of its data array becomes a FlightDiscount, kept in array order for getFlightDiscounts.
 */
package unnamed;

import com.quavitia.dalritec.plane.bean.FlightDiscount;

import java.util.ArrayList;

import org.json.JSONArray;

/** Answer of getFlightWithTuijian: {"apicode", "data": [bargain fare...]}. */
public class FlightDiscountResponse extends ApiResult {

    private final ArrayList<FlightDiscount> discounts = new ArrayList<FlightDiscount>();

    public FlightDiscountResponse(String result) {
        super(result);
        JSONArray array = getDataArray();
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped instead of failing the whole answer.
            if (array.optJSONObject(i) != null) {
                discounts.add(new FlightDiscount(array.optJSONObject(i)));
            }
        }
    }

    public ArrayList<FlightDiscount> getFlightDiscounts() {
        return discounts;
    }
}
