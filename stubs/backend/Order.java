package backend;

import backend.BackendServer.Json;
import backend.FlightActions.Quote;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** One order of the backend stand-in, from the second price check to refund or change. */
final class Order {
    static final int CANCELLED = 10;
    static final int WAIT_PAY = 20;
    static final int PAID = 30;
    static final int TICKETED = 40;
    static final int REFUNDING = 51;
    static final int REFUNDED = 52;
    static final int CHANGING = 61;

    static String statusName(int status) {
        switch (status) {
            case CANCELLED: return "已取消";
            case WAIT_PAY: return "等待支付";
            case PAID: return "支付成功，等待出票";
            case TICKETED: return "已出票";
            case REFUNDING: return "退票处理中";
            case REFUNDED: return "已退票";
            case CHANGING: return "改签处理中";
            default: return "处理中";
        }
    }

    final String id;
    String owner;
    /** The device that booked it. */
    String device = "";
    final long created = Catalog.now();
    int status = WAIT_PAY;
    boolean paid;
    final String sessid;
    /** One quote for a one-way order, two (outbound, return) for a round trip. */
    final List<Quote> legs = new ArrayList<>();
    /** Passengers as sent, each given pkid, ticketid, saleprice and its insurance. */
    final JSONArray passengers = new JSONArray();
    JSONObject linkman = new JSONObject();
    JSONObject receiver;
    int express;
    String promoCode = "";
    int promoAmount;
    final JSONArray refunds = new JSONArray();
    final JSONArray changes = new JSONArray();
    final String pnr;

    Order(String id, String owner, String sessid) {
        this.id = id;
        this.owner = owner;
        this.sessid = sessid;
        StringBuilder p = new StringBuilder();
        int h = Math.abs(id.hashCode());
        for (int i = 0; i < 6; i++) {
            p.append(i % 2 == 0 ? (char) ('A' + (h >> (i * 3)) % 26) : (char) ('0' + (h >> (i * 2)) % 10));
        }
        pnr = p.toString();
    }

    boolean round() {
        return legs.size() > 1;
    }

    Quote first() {
        return legs.get(0);
    }

    boolean isChild(JSONObject p) {
        return p.optInt("type", 0) == 1;
    }

    int adultCount() {
        int n = 0;
        for (int i = 0; i < passengers.length(); i++) {
            n += isChild(passengers.optJSONObject(i)) ? 0 : 1;
        }
        return n;
    }

    int childCount() {
        return passengers.length() - adultCount();
    }

    int ticketPrice(boolean child) {
        int sum = 0;
        for (Quote q : legs) {
            sum += child ? q.childPrice() + q.childFuelTax() + q.childAirportFee()
                    : q.adultPrice() + q.adultFuelTax() + q.adultAirportFee();
        }
        return sum;
    }

    int insuranceTotal() {
        int sum = 0;
        for (int i = 0; i < passengers.length(); i++) {
            JSONObject ins = passengers.optJSONObject(i).optJSONObject("insurance");
            if (ins == null) {
                continue;
            }
            for (String k : new String[]{"aai", "fdi"}) {
                JSONObject one = ins.optJSONObject(k);
                if (one != null) {
                    sum += one.optInt("insurance_count") * Integer.parseInt(one.optString("insurance_price", "0"));
                }
            }
        }
        return sum;
    }

    int amount() {
        return adultCount() * ticketPrice(false) + childCount() * ticketPrice(true) + insuranceTotal() + express;
    }

    int realAmount() {
        return Math.max(0, amount() - promoAmount);
    }

    /** Order status as the pay-status readers want it: "0" unpaid, "1" paid, "10" cancelled. */
    String payStatusNumber() {
        if (status == CANCELLED) {
            return "10";
        }
        return paid ? "1" : "0";
    }

    // ------------------------------------------------------------------ JSON

    JSONObject orderPrice() {
        int adult = ticketPrice(false), child = ticketPrice(true);
        return Json.of("amount", amount(), "realamount", realAmount(), "adult", String.valueOf(adult),
                "child", String.valueOf(child), "insurance", String.valueOf(insuranceTotal()),
                "express", String.valueOf(express), "promo", String.valueOf(promoAmount));
    }

    JSONObject staticPrice() {
        return round() ? FlightActions.roundPrice(legs.get(0), legs.get(1)) : first().priceJson();
    }

    JSONObject staticData() {
        JSONObject sd = first().staticData();
        if (round()) {
            Json.put(sd, "sign", legs.get(0).sign() + "~" + legs.get(1).sign());
        }
        Json.put(sd, "orderid", id);
        return sd;
    }

    JSONObject otaInfo() {
        Catalog.Agency a = first().agency;
        return Json.of("dm", a.code, "backdm", a.code, "otamode", "1", "name", a.name, "server_tel", a.phone,
                "server_tel_time", "09:00-21:00", "emer_tel", a.emergencyPhone, "siteno", a.siteNo);
    }

    /** The answer of the second price check (plane2 Plane2stCheckPrice, older readers alike). */
    JSONObject checkJson(String msg) {
        JSONObject o = Json.of("msg", msg, "sessid", sessid, "orderid", id, "dm", first().agency.code,
                "backdm", first().agency.code, "siteno", first().agency.siteNo, "pnr", pnr, "otamode", "1",
                "orderprice", orderPrice(), "passengerinfo", passengers, "staticdata", staticData(),
                "price", staticPrice(), "linkmaninfo", linkman, "seatspacecode", first().cabin,
                "seatspace", first().cabinName(),
                "orderamount", amount(), "orderrealamount", realAmount());
        if (round()) {
            Json.put(o, "forward", Json.of("seatspacecode", legs.get(0).cabin, "seatspace", legs.get(0).cabinName()));
            Json.put(o, "backward", Json.of("seatspacecode", legs.get(1).cabin, "seatspace", legs.get(1).cabinName()));
        }
        return o;
    }

    /** The order detail (newgetorderdetail), one-way or round-trip. */
    JSONObject detailJson() {
        JSONObject flight = FlightActions.legJson(first());
        JSONObject o = Json.of("orderid", id, "ordertype", round() ? "2" : "1", "triptype", round() ? 2 : 1,
                "orderstatusno", String.valueOf(status), "orderstatus", statusName(status),
                "orderamount", amount(), "orderrealamount", realAmount(), "payamount", paid ? realAmount() : 0,
                "adultpricetext", ticketPrice(false) + "元x" + adultCount(),
                "childpricetext", childCount() > 0 ? ticketPrice(true) + "元x" + childCount() : "",
                "insurancetext", insuranceTotal() > 0 ? insuranceTotal() + "元" : "",
                "expresstext", express > 0 ? express + "元" : "",
                "sessid", sessid, "siteno", first().agency.siteNo, "pnr", pnr, "otaei", first().refundText(),
                "otainfo", otaInfo(), "contactsinfo", linkman, "passengerinfo", passengers,
                "receiverinfo", receiver == null ? new JSONObject() : receiver,
                "needpost", receiver == null ? "0" : receiver.optString("needpost", "1"),
                "needinsuranceinvoice", receiver == null ? "0" : receiver.optString("needinsuranceinvoice", "1"),
                "canpost", round() ? (Object) 1 : (Object) true, "postinfo", receiver == null ? "" : "快递 " + express + "元",
                "staticprice", staticPrice(), "price", staticPrice(), "staticdata", staticData(),
                "ismobile", 1, "owner", owner, "channel", "android", "orderprice", orderPrice(),
                "createtime", String.valueOf(created / 1000));
        if (round()) {
            Json.put(o, "forward", withSegment(FlightActions.legJson(legs.get(0)), "1"));
            Json.put(o, "backward", withSegment(FlightActions.legJson(legs.get(1)), "2"));
            Json.put(o, "flightinfo", flight);
        } else {
            Json.put(o, "flightinfo", flight);
            Json.put(o, "flight", flight);
        }
        return o;
    }

    private JSONObject withSegment(JSONObject leg, String index) {
        Json.put(leg, "segmentindex", index);
        Json.put(leg, "pnr", pnr);
        Json.put(leg, "ei", first().refundText());
        return leg;
    }

    /** A row of the order list. */
    JSONObject listJson() {
        Catalog.Flight f = first().flight;
        JSONObject o = Json.of("orderid", id, "orderstatus", statusName(status), "orderstatusno", status,
                "date", f.date(), "fn", f.fn, "departairportcode", f.from.code, "arriveairportcode", f.to.code,
                "departtime", f.departTime(), "arrivetime", f.arriveTime(), "dm", first().agency.code,
                "price", realAmount(), "triptype", round() ? 1 : 0);
        if (round()) {
            Json.put(o, "forward", listLeg(legs.get(0)));
            Json.put(o, "backward", listLeg(legs.get(1)));
        }
        return o;
    }

    private JSONObject listLeg(Quote q) {
        return Json.of("fn", q.flight.fn, "departairportcode", q.flight.from.code, "arriveairportcode", q.flight.to.code,
                "date", q.flight.date());
    }

    /** Unpaid orders are cancelled 30 minutes after creation, or an hour before departure. */
    void expireIfDue() {
        if (status != WAIT_PAY || paid) {
            return;
        }
        long now = Catalog.now();
        if (now > created + 30 * 60000L || now > first().flight.departMillis() - 3600_000L) {
            status = CANCELLED;
            for (Quote q : legs) {
                FlightActions.unsell(q.flight, passengers.length());
            }
        }
    }

    static String dateText(long millis) {
        Calendar c = Calendar.getInstance(Catalog.TZ);
        c.setTimeInMillis(millis);
        return String.format(Locale.ROOT, "%s %02d:%02d", Catalog.ymd(c), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }
}
