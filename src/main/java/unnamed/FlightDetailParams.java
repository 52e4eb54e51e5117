/*
 * Wraps the parsed JSON of a price check answer and reads its flight, fare and agency parts
 * through getters whose object results are never null. Reading a missing part creates it in the
 * JSON, so getJSONString can include empty parts added only by reads. setInitFlightOta fills the
 * same tree from a listed flight and offer, so both routes feed the same getters.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flight with one agency's offer, as the first price check (flightpricecheck) answers it:
 * {"apicode", "msg", "data": {"sessid", "flight": {"date" (ms), "depart", "arrive", "fn",
 * "coname", "departtime", "arrivetime", "departairport", "departstation", "arriveairport",
 * "arrivestation", "seatspace", "seatspacecode", "planecode", "flighttime", "stoptimes", "stops",
 * "sharefn", "hasfood"}, "price": {"adultprice", "adultairportfee", "adultfueltax", "childprice",
 * ...}, "staticdata", "ota": {"name", "tel", "time", "emertel", "sign", "dm", "siteno", "mode",
 * "pd", "rule", "expressinfo": {"type", "price0", "price1"}, "insurance": {"id", "name", "type",
 * "amount", "count"}}}}. The flight list builds one from a flight and an offer before the check.
 */
public class FlightDetailParams extends ApiResult {

    public FlightDetailParams(String result) {
        super(result);
    }

    /** Replaces the content with another answer's text. */
    public void setJSONObject(String result) {
        // Parsing goes through the constructor, so a replacement text is read exactly as a new
        // instance would read it; only its tree is kept.
        FlightDetailParams other = new FlightDetailParams(result);
        json = other.json;
    }

    public String getJSONString() {
        return json.toString();
    }

    private JSONObject data() {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
            // Storing the new object makes later reads and writes share it instead of each getting
            // a fresh empty one.
            put(json, "data", data);
        }
        return data;
    }

    private JSONObject part(String key) {
        JSONObject part = data().optJSONObject(key);
        if (part == null) {
            part = new JSONObject();
            // The same holds for each part under data: the first getPrice() on an answer without
            // prices adds "price": {} to data.
            put(data(), key, part);
        }
        return part;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            // org.json's put declares the checked JSONException (for instance for a NaN or
            // infinite number); it is rethrown unchecked so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    /** Builds the content from a listed flight and an agency's offer on it (day in ms). */
    public void setInitFlightOta(Context context, String depart, String arrive, long date,
            FlightGroup group, FlightInfo ota) {
        // Only the keys set here are overwritten; other keys already in the parts, such as
        // flighttime, stops or hasfood, stay as they were.
        put(json, "apicode", "10000");
        JSONObject flight = part("flight");
        put(flight, "date", date);
        put(flight, "depart", depart);
        put(flight, "arrive", arrive);
        put(flight, "fn", group.getFn());
        put(flight, "coname", group.getCoShortName(context));
        put(flight, "departtime", group.getSTime());
        put(flight, "arrivetime", group.getATime());
        put(flight, "departairport", group.getSAirportName(context));
        put(flight, "departstation", group.getSStation());
        put(flight, "arriveairport", group.getAAirportName(context));
        put(flight, "arrivestation", group.getAStation());
        // In org.json putting a null value removes the key, so an offer lacking a field leaves the
        // getter's default, such as "" from optString.
        put(flight, "seatspace", ota.get("seatspace"));
        put(flight, "seatspacecode", ota.get("seatspacecode"));
        put(flight, "planecode", group.getPlaneCode());
        // Stored as a number; getFlightStoptimes later reads it back as the text "1" or "0".
        put(flight, "stoptimes", group.isStopTime() ? 1 : 0);
        put(flight, "sharefn", group.getShareFn());
        JSONObject price = part("price");
        // The offer's "price" becomes the adult fare, while the fees and child fares keep their
        // own key names.
        put(price, "adultprice", ota.get("price"));
        for (String key : new String[] {"adultairportfee", "adultfueltax", "childprice", "childairportfee", "childfueltax"}) {
            put(price, key, ota.get(key));
        }
        JSONObject otaPart = part("ota");
        put(otaPart, "name", ota.otaName);
        put(otaPart, "tel", ota.get("server_tel"));
        put(otaPart, "time", ota.get("server_tel_time"));
        put(otaPart, "emertel", ota.get("emer_tel"));
        put(otaPart, "sign", ota.getSign());
        put(otaPart, "dm", ota.get("dm"));
        put(otaPart, "siteno", ota.get("siteno"));
        // The offer's refund value goes under rule, which getOtaEi returns through toString unless
        // it is a JSONObject.
        put(otaPart, "rule", ota.get("refund"));
        // queryid goes on data itself, beside sessid, not inside ota.
        put(data(), "queryid", ota.queryId);
    }

    // ---------------------------------------------------------------- flight

    public JSONObject getFlight() {
        return part("flight");
    }

    private String flight(String key) {
        return getFlight().optString(key);
    }

    public long getFlightDate() {
        // With no date the current time is used, so the date labels then show the current day.
        return getFlight().optLong("date", System.currentTimeMillis());
    }

    private Calendar flightDay() {
        // The helper's calendar has its time replaced by the flight date at once, so its fields
        // are read in that calendar's zone.
        Calendar c = AppUtils.getEast8CalendarTimeIs0();
        c.setTimeInMillis(getFlightDate());
        return c;
    }

    /** "2013-05-04". */
    public String getFlightDateShortString() {
        Calendar c = flightDay();
        // Calendar.MONTH counts from 0, hence the + 1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Single digits get a leading zero; month 12 and day 25 are used as they are.
        return c.get(Calendar.YEAR) + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
    }

    /** "2013-05-04 周六". */
    public String getFlightDateString() {
        return getFlightDateShortString() + " " + AppUtils.getWeekString(flightDay().get(Calendar.DAY_OF_WEEK));
    }

    public String getFlightDepart() {
        return flight("depart");
    }

    public String getFlightArrive() {
        return flight("arrive");
    }

    public String getFlightDepartArrive() {
        return getFlightDepart() + " - " + getFlightArrive();
    }

    public String getFlightFn() {
        return flight("fn");
    }

    public String getFlightShareFn() {
        return flight("sharefn");
    }

    public String getFlightCoName() {
        return flight("coname");
    }

    public String getFlightDepartTime() {
        return flight("departtime");
    }

    public String getFlightArriveTime() {
        return flight("arrivetime");
    }

    public String getFlightDepartAirport() {
        // Name and station are joined without a separator; a missing one adds nothing, as
        // optString gives "".
        return flight("departairport") + flight("departstation");
    }

    public String getFlightArriveAirport() {
        return flight("arriveairport") + flight("arrivestation");
    }

    public String getFlightSeatspace() {
        return flight("seatspace");
    }

    public String getFlightSeatspaceCode() {
        return flight("seatspacecode");
    }

    public String getFlightPlaneCode() {
        return flight("planecode");
    }

    public String getFlightPlaneTime() {
        return flight("flighttime");
    }

    public String getFlightStoptimes() {
        return flight("stoptimes");
    }

    public JSONArray getFlightStops() {
        JSONArray stops = getFlight().optJSONArray("stops");
        // A missing stops array yields an empty one, which is not stored.
        return stops != null ? stops : new JSONArray();
    }

    public String getFlightHasFood() {
        // A missing hasfood reads as 0, so the answer is then 否.
        return getFlight().optInt("hasfood") == 1 ? "是" : "否";
    }

    // ---------------------------------------------------------------- fares

    public JSONObject getPrice() {
        return part("price");
    }

    private int price(String key) {
        // Reads the value as text whether it was stored as a string or a number, then converts it.
        return AppUtils.stringToInteger(getPrice().optString(key));
    }

    public int getAdultPrice() {
        return price("adultprice");
    }

    public int getAdultAirportfeePrice() {
        return price("adultairportfee");
    }

    public int getAdultFueltaxPrice() {
        return price("adultfueltax");
    }

    /** Fare, airport fee and fuel tax of an adult. */
    public int getAdultSumPrice() {
        // For example, fare 420, airport fee 50 and fuel tax 110 give 580.
        return getAdultPrice() + getAdultAirportfeePrice() + getAdultFueltaxPrice();
    }

    public int getChildPrice() {
        return price("childprice");
    }

    public int getChildSumPrice() {
        return getChildPrice() + price("childairportfee") + price("childfueltax");
    }

    public String getAdultFeePriceDescription() {
        return "机场建设费￥" + getAdultAirportfeePrice() + " + 燃油费￥" + getAdultFueltaxPrice();
    }

    public String getChildFeePriceDescription() {
        return "机场建设费￥" + price("childairportfee") + " + 燃油费￥" + price("childfueltax");
    }

    /** The fare's note: the lowest of the day when it is. */
    public String getAdultTicketDisPriceDescription(boolean lowest) {
        return lowest ? "当日最低价" : "";
    }

    public String getFlightAdultPriceDescription() {
        return "成人票￥" + getAdultPrice() + "（" + getAdultFeePriceDescription() + "）";
    }

    public String getFlightChildPriceDescription() {
        return "儿童票￥" + getChildPrice() + "（" + getChildFeePriceDescription() + "）";
    }

    /** Few seats left (fewer than 10). */
    public boolean isTicketLow() {
        String ticket = getFlight().optString("ticket");
        // A missing ticket count is not low; "8" is, "10" is not.
        return ticket.length() > 0 && AppUtils.stringToInteger(ticket) < 10;
    }

    public JSONObject getStaticdata() {
        return part("staticdata");
    }

    public String getSessid() {
        return data().optString("sessid");
    }

    // ---------------------------------------------------------------- agency

    private JSONObject ota() {
        return part("ota");
    }

    public String getOtaName() {
        return ota().optString("name");
    }

    public String getOtaTel() {
        return ota().optString("tel");
    }

    public String getOtaTime() {
        return ota().optString("time");
    }

    public String getOtaEmerTel() {
        return ota().optString("emertel");
    }

    public String getOtaSign() {
        String sign = ota().optString("sign");
        // Falls back to the staticdata sign when the agency has none; reading it adds an empty
        // staticdata part if absent.
        return sign.length() > 0 ? sign : getStaticdata().optString("sign");
    }

    public String getOtaDm() {
        return ota().optString("dm");
    }

    public String getOtaSiteno() {
        return ota().optString("siteno");
    }

    public String getOtaMode() {
        return ota().optString("mode");
    }

    /** The refund and change rules, as text. */
    public String getOtaEi() {
        Object rule = ota().opt("rule");
        // The rule can be an object with refund and change texts, or a plain value as
        // setInitFlightOta stores; a missing rule gives "".
        if (rule instanceof JSONObject) {
            JSONObject r = (JSONObject) rule;
            return "退票: " + r.optString("refund") + "\n改期: " + r.optString("change");
        }
        return rule == null ? "" : rule.toString();
    }

    private JSONObject insurance() {
        JSONObject insurance = ota().optJSONObject("insurance");
        // Unlike part(), a missing insurance object is not stored, so reads add nothing to the
        // JSON.
        return insurance != null ? insurance : new JSONObject();
    }

    /** 0: no insurance with the ticket. */
    public int getOtaInsuranceType() {
        return insurance().optInt("type");
    }

    public int getOtaInsuranceAmount() {
        // The amount reads as 0 whenever the type is 0, even if an amount is present.
        return getOtaInsuranceType() == 0 ? 0 : insurance().optInt("amount");
    }

    public int getOtaInsuranceCount() {
        // Defaults to 1 when the count is absent.
        return insurance().optInt("count", 1);
    }

    public String getOtaInsuranceName() {
        return insurance().optString("name");
    }

    public String getOtaInsuranceId() {
        return insurance().optString("id");
    }

    private JSONObject express() {
        JSONObject express = ota().optJSONObject("expressinfo");
        return express != null ? express : new JSONObject();
    }

    /** 1: the agency posts itinerary receipts. */
    public int getOtaExpressType() {
        return express().optInt("type");
    }

    /** Postage of the receipt: price0 for the agency's own area (postcode prefix), else price1. */
    public int getOtaExpressPrice(String postcode) {
        // The prefix is read from the ota part, not from expressinfo.
        String prefix = ota().optString("postcodefrefix");
        // With prefix "10", postcode "100080" takes price0 and "200000" takes price1; an empty
        // prefix or a null postcode always takes price1.
        boolean local = prefix.length() > 0 && postcode != null && postcode.startsWith(prefix);
        return express().optInt(local ? "price0" : "price1");
    }
}
