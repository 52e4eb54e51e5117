package backend;

import backend.BackendServer.Json;
import backend.BackendServer.Req;
import backend.Catalog.Agency;
import backend.Catalog.City;
import backend.Catalog.Flight;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Search, fares, agencies and the first price check: getflightwiththreecode, getFlightWithQushi,
 * getFlightWithTuijian, getcheapflights, getdateholidays, getFlightPrices, getOTA,
 * getRoundTripOTA, getOTADetail, getOTADetailsimplify, flightpricecheck, roundtripflightpricecheck.
 */
final class FlightActions {
    static final int NO_FLIGHTS = 10001;
    static final int PRICE_CHANGED = 50001;
    static final int FAILED = 10006;

    private FlightActions() {
    }

    static void register() {
        BackendServer.register("getflightwiththreecode", FlightActions::flightList);
        BackendServer.register("getFlightWithQushi", FlightActions::trend);
        BackendServer.register("getFlightWithTuijian", FlightActions::cheapFlights);
        BackendServer.register("getcheapflights", FlightActions::cheapFlights);
        BackendServer.register("getdateholidays", FlightActions::holidays);
        BackendServer.register("getFlightPrices", FlightActions::roundFlights);
        BackendServer.register("getOTA", FlightActions::otaList);
        BackendServer.register("getRoundTripOTA", FlightActions::roundOtaList);
        BackendServer.register("getOTADetail", FlightActions::otaDetail);
        BackendServer.register("getOTADetailsimplify", FlightActions::otaDetail);
        BackendServer.register("flightpricecheck", FlightActions::firstCheck);
        BackendServer.register("roundtripflightpricecheck", FlightActions::roundFirstCheck);
    }

    // ------------------------------------------------------------------ fares that move with sales

    /** Tickets sold per flight and day ("CA1234_20240503"). */
    static final Map<String, Integer> SOLD = new LinkedHashMap<>();

    static String flightKey(Flight f) {
        return f.fn + "_" + Catalog.ymd(f.day).replace("-", "");
    }

    /** Today's economy fare: each block of seats sold raises it by 15%. */
    static synchronized int price(Flight f) {
        int sold = SOLD.getOrDefault(flightKey(f), 0);
        int blocks = sold / f.seats;
        return Catalog.round10(f.price * Math.pow(1.15, blocks));
    }

    static synchronized int seatsLeft(Flight f) {
        int sold = SOLD.getOrDefault(flightKey(f), 0);
        return f.seats - sold % f.seats;
    }

    static synchronized void sell(Flight f, int count) {
        SOLD.merge(flightKey(f), count, Integer::sum);
    }

    static synchronized void unsell(Flight f, int count) {
        SOLD.merge(flightKey(f), -count, Integer::sum);
    }

    static String discountText(Flight f) {
        int p = price(f);
        if (p >= f.fullFare) {
            return "全价";
        }
        return String.format(Locale.ROOT, "%.1f折", p * 10.0 / f.fullFare);
    }

    // ------------------------------------------------------------------ quotes

    /** One agency's offer on one flight and cabin. Its sign names it in later requests. */
    static final class Quote {
        final Flight flight;
        final Agency agency;
        final String cabin;
        /** Set once an order holds this fare; the fare then no longer follows sales. */
        private int frozen;

        Quote(Flight flight, Agency agency, String cabin) {
            this.flight = flight;
            this.agency = agency;
            this.cabin = cabin;
        }

        Quote freeze() {
            frozen = adultPrice();
            return this;
        }

        int adultPrice() {
            if (frozen > 0) {
                return frozen;
            }
            int base = "Y".equals(cabin) ? price(flight) : flight.fare(null, cabin);
            return Math.max(100, Catalog.round10(base + agency.offset));
        }

        int childPrice() {
            return Catalog.round10(flight.fullFare * ("Y".equals(cabin) ? 0.5 : 1.0));
        }

        int adultAirportFee() {
            return 50;
        }

        int childAirportFee() {
            return 0;
        }

        int adultFuelTax() {
            return flight.distance > 800 ? 20 : 10;
        }

        int childFuelTax() {
            return adultFuelTax() / 2;
        }

        String cabinName() {
            for (String[] c : Catalog.CABINS) {
                if (c[0].equals(cabin)) {
                    return c[1];
                }
            }
            return "经济舱";
        }

        String sign() {
            return flight.fn + "_" + Catalog.ymd(flight.day).replace("-", "") + "_" + flight.from.city.code + "_"
                    + flight.to.city.code + "_" + agency.code + "_" + cabin + "_" + adultPrice();
        }

        /** Price the sign was made with, or -1. */
        static int signedPrice(String sign) {
            String[] p = sign.split("_");
            try {
                return p.length >= 7 ? Integer.parseInt(p[6]) : -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        static Quote fromSign(String sign) {
            if (sign == null) {
                return null;
            }
            String[] p = sign.trim().split("_");
            if (p.length < 6) {
                return null;
            }
            Calendar day = Catalog.parseDate(p[1]);
            Flight f = Catalog.findFlight(Catalog.findCity(p[2]), Catalog.findCity(p[3]), day, p[0]);
            Agency a = Catalog.AGENCIES.get(p[4]);
            if (f == null || a == null) {
                return null;
            }
            return new Quote(f, a, p[5]);
        }

        /**
         * Booking rules: buyLimit, ageLimit, minAge, maxAge, itinerary. The plane2 beans hold
         * ageLimit and itinerary as booleans, the older readers test them for 1.
         */
        JSONObject rule(boolean bean) {
            return Json.of("buyLimit", 0, "ageLimit", bean ? (Object) false : (Object) 0, "minAge", 0, "maxAge", 0,
                    "itinerary", bean ? (Object) true : (Object) 1, "refund", refundText(), "change", changeText());
        }

        String refundText() {
            return "起飞前2小时以外退票收取票面价" + ("Y".equals(cabin) ? 20 : 5) + "%手续费，2小时以内收取"
                    + ("Y".equals(cabin) ? 30 : 10) + "%";
        }

        String changeText() {
            return "起飞前2小时以外免费改期一次，之后收取票面价" + ("Y".equals(cabin) ? 10 : 5) + "%改期费";
        }

        /** The insurance products this agency sells on this flight. */
        JSONArray insurances() {
            JSONArray a = new JSONArray();
            a.put(insurance("aai", "I" + agency.siteNo + "1", "航空意外险", 20, new int[]{1, 2}, 1));
            a.put(insurance("fdi", "I" + agency.siteNo + "2", "航班延误险", 30, new int[]{1}, 0));
            return a;
        }

        private JSONObject insurance(String kind, String id, String name, int price, int[] counts, int def) {
            JSONArray c = new JSONArray();
            for (int n : counts) {
                c.put(n);
            }
            return Json.of("id", id, "type", 1, "instype", kind, "insType", kind, "name", name,
                    "insuranceName", name, "description", name + "，每份保额" + price * 10000 + "元",
                    "limit", "1", "price", String.valueOf(price), "amount", String.valueOf(price * 10000),
                    "count", c, "defaultCount", def);
        }

        JSONObject insuranceMap() {
            JSONObject m = new JSONObject();
            JSONArray all = insurances();
            for (int i = 0; i < all.length(); i++) {
                JSONObject ins = all.optJSONObject(i);
                JSONArray list = new JSONArray();
                list.put(ins);
                Json.put(m, ins.optString("instype"), list);
            }
            return m;
        }

        /** Prices in the wire names every reader of a quote uses. */
        JSONObject priceJson() {
            int a = adultPrice(), c = childPrice();
            return Json.of("adultprice", String.valueOf(a), "adultnopackageprice", String.valueOf(a),
                    "adultfueltax", String.valueOf(adultFuelTax()), "adultairportfee", String.valueOf(adultAirportFee()),
                    "childprice", String.valueOf(c), "childnopackageprice", String.valueOf(c),
                    "childfueltax", String.valueOf(childFuelTax()), "childairportfee", String.valueOf(childAirportFee()),
                    "seatspacecode", cabin, "seatspace", cabinName(),
                    "totaladultprice", String.valueOf(a + adultFuelTax() + adultAirportFee()),
                    "pricedata", Json.of("adult", a, "child", c),
                    "description", cabinName() + " " + refundText());
        }

        /** Data the order steps carry back unchanged. */
        JSONObject staticData() {
            return Json.of("sign", sign(), "fn", flight.fn, "date", flight.date(), "depart", flight.from.city.code,
                    "arrive", flight.to.city.code, "ota", agency.code, "siteno", agency.siteNo,
                    "seatspacecode", cabin, "price", String.valueOf(adultPrice()));
        }
    }

    static List<Quote> quotes(Flight f) {
        List<Quote> out = new ArrayList<>();
        for (Agency a : Catalog.AGENCIES.values()) {
            out.add(new Quote(f, a, "Y"));
        }
        // Only the first agency sells the front cabins.
        Agency first = Catalog.AGENCIES.values().iterator().next();
        out.add(new Quote(f, first, "C"));
        out.add(new Quote(f, first, "F"));
        return out;
    }

    // ------------------------------------------------------------------ JSON of a flight

    /** A flight in the list form: the old snake_case keys and the plane2 bean names. */
    static JSONObject flightJson(Flight f, String queryId) {
        Catalog.Airline al = f.airlineInfo();
        int p = price(f);
        Quote best = cheapest(f);
        JSONObject o = Json.of(
                "fn", f.fn, "co", f.airline, "co_name", al.shortName, "coName", al.shortName,
                "s_airport", f.from.code, "a_airport", f.to.code, "sAirport", f.from.code, "aAirport", f.to.code,
                "s_airport_name", f.from.shortName, "a_airport_name", f.to.shortName,
                "sAirportName", f.from.shortName, "aAirportName", f.to.shortName,
                "s_station", f.departTerminal(), "a_station", f.arriveTerminal(),
                "sStation", f.departTerminal(), "aStation", f.arriveTerminal(),
                "s_time", f.departTime(), "a_time", f.arriveTime(), "sTime", f.departTime(), "aTime", f.arriveTime(),
                "plane_code", f.planeCode, "plane_type", f.planeName, "planeCode", f.planeCode, "planeType", f.planeName,
                "image", InfoActions.logoUrl(f.airline), "iconUrl", InfoActions.logoUrl(f.airline), "icon_path", "",
                "ota", best.agency.code, "otaSign", best.sign(), "otasign", best.sign(),
                "sharefn", f.shareFn, "shareFn", f.shareFn,
                "dis", discountText(f), "ticket", String.valueOf(seatsLeft(f)),
                "flight_status", 0, "status", 0,
                "price", p, "stop_times", 0, "stopTimes", 0, "stops", new JSONArray(),
                "is_shared", f.shareFn.isEmpty() ? 0 : 1, "shared", f.shareFn.isEmpty() ? 0 : 1,
                "update", 0, "hasMeals", f.meal ? 1 : 0,
                "punctualRate", punctuality(f), "duringTime", f.duration(),
                "date", f.date(), "queryid", queryId);
        return o;
    }

    static int punctuality(Flight f) {
        return Catalog.delayMinutes(f) > 0 ? 62 : 80 + Math.abs(f.fn.hashCode()) % 18;
    }

    static Quote cheapest(Flight f) {
        Quote best = null;
        for (Quote q : quotes(f)) {
            if ("Y".equals(q.cabin) && (best == null || q.adultPrice() < best.adultPrice())) {
                best = q;
            }
        }
        return best;
    }

    /** A leg in the order and round-trip form (flightno, departtime, ...). */
    static JSONObject legJson(Quote q) {
        Flight f = q.flight;
        Catalog.Airline al = f.airlineInfo();
        return Json.of(
                "flightno", f.fn, "fn", f.fn, "company", f.airline, "co", f.airline, "coname", al.shortName,
                "copanyname", al.shortName, "companyName", al.shortName,
                "flightdate", f.date(), "date", f.day.getTimeInMillis(), "flight", f.day.getTimeInMillis(),
                "depart", f.from.city.name, "arrive", f.to.city.name,
                "departcode", f.from.city.code, "arrivecode", f.to.city.code,
                "departtime", f.departTime(), "arrivetime", f.arriveTime(),
                "departairport", f.from.code, "arriveairport", f.to.code,
                "departairportname", f.from.shortName, "arriveairportname", f.to.shortName,
                "departAirportName", f.from.shortName, "arriveAirportName", f.to.shortName,
                "departstation", f.departTerminal(), "arrivestation", f.arriveTerminal(),
                "planecode", f.planeCode, "planetype", f.planeName,
                "seatspacecode", q.cabin, "seatspace", q.cabinName(), "cb", String.valueOf(q.agency.cashBack),
                "ticket", String.valueOf(seatsLeft(f)), "flighttime", f.duration(),
                "flightdistance", String.valueOf(f.distance), "hasfood", f.meal ? 1 : 0, "ismeals", f.meal ? "1" : "0",
                "stoptimes", 0, "isshared", f.shareFn.isEmpty() ? 0 : 1, "sharefn", f.shareFn,
                "punctualrate", punctuality(f), "stops", new JSONArray(), "image", InfoActions.logoUrl(f.airline), "pd", "");
    }

    // ------------------------------------------------------------------ handlers

    static City city(Req req, String key) {
        return Catalog.findCity(req.get(key));
    }

    static Object flightList(Req req) {
        City from = city(req, "depart"), to = city(req, "arrive");
        Calendar day = Catalog.parseDate(req.get("date"));
        List<Flight> flights = Catalog.flights(from, to, day);
        if (flights.isEmpty()) {
            return noFlights("没有搜索到符合您的搜索条件的航班");
        }
        String queryId = req.get("queryid");
        if (queryId.isEmpty()) {
            queryId = "Q" + (from.code + to.code + Catalog.ymd(day)).hashCode();
        }
        JSONArray data = new JSONArray();
        JSONArray co = new JSONArray();
        for (Flight f : flights) {
            data.put(flightJson(f, queryId));
            if (!contains(co, f.airline)) {
                co.put(f.airline);
            }
        }
        JSONObject out = Json.ok(data);
        Json.put(out, "queryid", queryId);
        Json.put(out, "coList", co);
        return out;
    }

    static boolean contains(JSONArray a, String v) {
        for (int i = 0; i < a.length(); i++) {
            if (v.equals(a.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** No flights or offers for a list: no data, since plane2's beans read data as a list. */
    static JSONObject noFlights(String msg) {
        return Json.error(NO_FLIGHTS, msg);
    }

    /** Lowest fare per day, outbound and return, from the given day (or today) for 120 days. */
    static Object trend(Req req) {
        City from = city(req, "depart"), to = city(req, "arrive");
        if (from == null || to == null) {
            return Json.fail(NO_FLIGHTS, "城市不存在");
        }
        Calendar start = Catalog.today();
        JSONArray go = new JSONArray(), back = new JSONArray();
        for (int i = 0; i < 120; i++) {
            Calendar d = (Calendar) start.clone();
            d.add(Calendar.DAY_OF_MONTH, i);
            // Month and day under "date", the year apart, as both readers take them.
            String md = Catalog.ymd(d).substring(5), year = Catalog.ymd(d).substring(0, 4);
            go.put(Json.of("date", md, "year", year, "price", priceText(from, to, d)));
            back.put(Json.of("date", md, "year", year, "price", priceText(to, from, d)));
        }
        return Json.ok(Json.of("go", go, "back", back));
    }

    private static String priceText(City from, City to, Calendar d) {
        int min = 0;
        for (Flight f : Catalog.flights(from, to, d)) {
            int p = price(f);
            if (min == 0 || p < min) {
                min = p;
            }
        }
        return min == 0 ? "" : String.valueOf(min);
    }

    /** Days in the coming month whose lowest fare is at most 60% of the full fare. */
    static Object cheapFlights(Req req) {
        City from = city(req, "depart"), to = city(req, "arrive");
        JSONArray data = new JSONArray();
        if (from != null && to == null && req.get("arrive").trim().isEmpty()) {
            // No destination ("不限"): each city's cheapest discounted day of the coming month.
            for (City c : Catalog.CITIES.values()) {
                if (c != from) {
                    JSONObject best = null;
                    for (JSONObject o : cheapDays(from, c)) {
                        if (best == null || o.optInt("price") < best.optInt("price")) {
                            best = o;
                        }
                    }
                    if (best != null) {
                        data.put(best);
                    }
                }
            }
        } else if (from != null && to != null) {
            for (JSONObject o : cheapDays(from, to)) {
                data.put(o);
            }
        }
        if (data.length() == 0) {
            return Json.fail(NO_FLIGHTS, "没有找到特价航班");
        }
        return Json.ok(data);
    }

    /** The days of the coming month whose cheapest flight sells at 60% of the full fare or less. */
    static List<JSONObject> cheapDays(City from, City to) {
        List<JSONObject> out = new ArrayList<>();
        Calendar start = Catalog.today();
        for (int i = 1; i <= 30; i++) {
            Calendar d = (Calendar) start.clone();
            d.add(Calendar.DAY_OF_MONTH, i);
            Flight best = null;
            for (Flight f : Catalog.flights(from, to, d)) {
                if (best == null || price(f) < price(best)) {
                    best = f;
                }
            }
            if (best != null && price(best) * 10 <= best.fullFare * 6) {
                int discount = (int) Math.round(price(best) * 100.0 / best.fullFare);
                out.add(Json.of("org", best.from.code, "dst", best.to.code, "flightno", best.fn,
                        "date", best.date(), "price", price(best), "discount", discount,
                        "depart", from.name, "arrive", to.name));
            }
        }
        return out;
    }

    /** Holidays of this year and the next, keyed by date. */
    static Object holidays(Req req) {
        JSONObject data = new JSONObject();
        int year = Catalog.today().get(Calendar.YEAR);
        for (int y = year; y <= year + 1; y++) {
            for (String[] h : Catalog.HOLIDAYS) {
                Json.put(data, y + "-" + h[0], Json.of("workday", "0", "holiday_name", h[1]));
            }
        }
        return Json.ok(data);
    }

    /** Round-trip combinations: each outbound with the cheapest return that day. */
    static Object roundFlights(Req req) {
        City from = city(req, "depart"), to = city(req, "arrive");
        Calendar go = Catalog.parseDate(req.get("fdate")), back = Catalog.parseDate(req.get("bdate"));
        List<Flight> out = Catalog.flights(from, to, go);
        List<Flight> ret = Catalog.flights(to, from, back);
        if (out.isEmpty() || ret.isEmpty() || back.before(go)) {
            return noFlights("没有搜索到符合您的搜索条件的往返航班");
        }
        JSONArray data = new JSONArray();
        for (Flight f : out) {
            for (Flight b : ret) {
                if (b.day.equals(f.day) && b.departMinutes < f.arriveMinutes + 120) {
                    continue;
                }
                Quote qf = cheapest(f), qb = cheapest(b);
                int total = qf.adultPrice() + qb.adultPrice();
                JSONObject o = flightJson(f, req.get("queryid"));
                o.remove("date");
                Json.put(o, "price", total);
                Json.put(o, "forward", legJson(qf));
                Json.put(o, "backward", legJson(qb));
                Json.put(o, "timegroup", f.departTime() + "-" + b.departTime());
                Json.put(o, "goDate", f.date());
                Json.put(o, "backDate", b.date());
                Json.put(o, "depart", Json.of("name", from.name, "code", from.code));
                Json.put(o, "arrive", Json.of("name", to.name, "code", to.code));
                data.put(o);
            }
        }
        return Json.ok(data);
    }

    /** The agencies' offers for one flight. */
    static Object otaList(Req req) {
        City from = city(req, "depart"), to = city(req, "arrive");
        Calendar day = Catalog.parseDate(req.get("date"));
        String fn = req.get("number", req.get("fn"));
        Flight f = from == null || to == null ? Catalog.findFlight(fn, day) : Catalog.findFlight(from, to, day, fn);
        if (f == null) {
            return noFlights("没有找到该航班的报价");
        }
        JSONArray data = new JSONArray();
        for (Quote q : quotes(f)) {
            data.put(otaJson(q));
        }
        return Json.ok(data);
    }

    static JSONObject otaJson(Quote q) {
        Flight f = q.flight;
        JSONObject o = Json.of("sign", q.sign(), "ota", q.agency.name, "otacode", q.agency.code, "fn", f.fn,
                "price", String.valueOf(q.adultPrice()), "dis", discountOf(q), "insurance", "20",
                "cb", String.valueOf(q.agency.cashBack), "seatspace", q.cabinName(), "bin", q.cabin,
                "seatspacecode", q.cabin, "refund", q.refundText(), "tel", q.agency.phone,
                "server_tel", q.agency.phone, "server_ext", "", "server_tel_time", "09:00-21:00",
                "emer_tel", q.agency.emergencyPhone, "direct", "0", "server", q.agency.name, "f_bill", "1",
                "from", f.from.code, "to", f.to.code, "u_time", "30分钟", "pay", "1", "star", 4,
                "dm", q.agency.code, "siteno", q.agency.siteNo, "ticket", String.valueOf(seatsLeft(f)),
                "name", q.agency.name);
        JSONObject price = q.priceJson();
        // adultprice too: plane2's OTADetail (getOTADetailsimplify) reads the adult fare under it
        for (String k : new String[]{"adultprice", "adultnopackageprice", "adultfueltax", "adultairportfee", "childprice",
                "childnopackageprice", "childfueltax", "childairportfee"}) {
            Json.put(o, k, price.optString(k));
        }
        Json.put(o, "rule", q.rule(false).toString());
        return o;
    }

    static String discountOf(Quote q) {
        int p = q.adultPrice();
        if (!"Y".equals(q.cabin) || p >= q.flight.fullFare) {
            return "全价";
        }
        return String.format(Locale.ROOT, "%.1f折", p * 10.0 / q.flight.fullFare);
    }

    /** Round-trip offers: each agency's price for the pair of legs. */
    static Object roundOtaList(Req req) {
        JSONObject fw = req.json("forward"), bw = req.json("backward");
        Flight f = legFlight(fw), b = legFlight(bw);
        if (f == null || b == null) {
            return noFlights("没有找到该往返航班的报价");
        }
        JSONArray data = new JSONArray();
        for (Agency a : Catalog.AGENCIES.values()) {
            Quote qf = new Quote(f, a, "Y"), qb = new Quote(b, a, "Y");
            String sign = qf.sign() + "~" + qb.sign();
            JSONObject o = Json.of("name", a.name, "ota", a.name, "sign", sign,
                    "price", String.valueOf(qf.adultPrice() + qb.adultPrice()), "dis", discountOf(qf),
                    "insurance", "20", "insurancePrice", "20", "cb", String.valueOf(a.cashBack),
                    "seatspace", qf.cabinName(), "forward", legJson(qf), "backward", legJson(qb),
                    "forwardSegment", legJson(qf), "backwardSegment", legJson(qb));
            data.put(o);
        }
        return Json.ok(data);
    }

    static Flight legFlight(JSONObject leg) {
        Calendar day = Catalog.parseDate(leg.optString("date"));
        City from = Catalog.findCity(leg.optString("from")), to = Catalog.findCity(leg.optString("to"));
        String fn = leg.optString("flightno");
        if (from != null && to != null) {
            return Catalog.findFlight(from, to, day, fn);
        }
        return Catalog.findFlight(fn, day);
    }

    /** Full terms of one offer, named by its sign (or a pair of signs joined by "~"). */
    static Object otaDetail(Req req) {
        String sign = req.get("sign");
        String[] parts = sign.split("~");
        Quote q = Quote.fromSign(parts[0]);
        if (q == null) {
            return Json.fail(FAILED, "报价已失效，请重新查询");
        }
        JSONObject d = otaJson(q);
        Json.put(d, "siteNo", q.agency.siteNo);
        Json.put(d, "serverTel", q.agency.phone);
        Json.put(d, "serverTelTime", "09:00-21:00");
        Json.put(d, "emerTel", q.agency.emergencyPhone);
        Json.put(d, "IATANo", q.agency.iata);
        Json.put(d, "iatano", q.agency.iata);
        Json.put(d, "pd", q.cabinName());
        Json.put(d, "ktep", "");
        Json.put(d, "bt", "");
        // getOTADetail's (older) readers keep the rule as text and parse it themselves;
        // getOTADetailsimplify's readers are plane2 beans, which hold the rule as an object.
        boolean bean = "getOTADetailsimplify".equals(req.action);
        Json.put(d, "rule", bean ? q.rule(true) : q.rule(false).toString());
        Json.put(d, "insuranceNewMap", q.insuranceMap());
        return Json.ok(d);
    }

    static JSONArray filter(JSONArray list, String kind) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (kind.equals(list.optJSONObject(i).optString("instype"))) {
                out.put(list.optJSONObject(i));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ first price check

    /** The check of one offer before the order form: 10000 same price, 50001 changed. */
    static Object firstCheck(Req req) {
        String sign = req.get("otasign", req.get("sign"));
        Quote q = Quote.fromSign(sign);
        if (q == null) {
            City from = city(req, "depart"), to = city(req, "arrive");
            Flight f = Catalog.findFlight(from, to, Catalog.parseDate(req.get("date")), req.get("fn"));
            if (f != null) {
                q = cheapest(f);
            }
        }
        if (q == null) {
            return checkFailed(req, "航班已售完或已起飞，请重新选择");
        }
        if (q.flight.departMillis() < Catalog.now() + 3600_000L) {
            return checkFailed(req, "该航班已停止售票");
        }
        JSONObject data = checkData(q);
        int signed = Quote.signedPrice(sign);
        boolean changed = signed > 0 && signed != q.adultPrice();
        String msg = changed ? "价格已由" + signed + "元变为" + q.adultPrice() + "元" : "";
        Json.put(data, "msg", msg);
        return Json.answer(changed ? PRICE_CHANGED : Json.OK, changed ? msg : "成功", data);
    }

    static JSONObject checkFailed(Req req, String msg) {
        return Json.answer(FAILED, msg, Json.of("msg", msg));
    }

    /** A first-check answer: session, flight, offer, prices, static data, insurance. */
    static JSONObject checkData(Quote q) {
        String sessid = Store.nextId("S");
        JSONObject data = Json.of("sessid", sessid, "flight", legJson(q), "price", q.priceJson(),
                "staticdata", q.staticData(), "ota", otaBlock(q), "insuranceMap", q.insuranceMap(), "orderid", "");
        synchronized (Store.class) {
            Store.SESSIONS.put(sessid, Json.of("sign", q.sign()));
        }
        return data;
    }

    static JSONObject otaBlock(Quote q) {
        return Json.of("mode", "1", "name", q.agency.name, "tel", q.agency.phone, "dm", q.agency.code, "siteno", q.agency.siteNo,
                "pd", q.cabinName(), "rule", q.rule(true), "postcodefrefix", "",
                "expressinfo", Json.of("type", 1, "htp", 0, "price0", 10, "price1", 20),
                "insurance", Json.of("id", "I" + q.agency.siteNo + "1", "name", "航空意外险", "type", 1, "amount", 20, "limit", "1"));
    }

    static Object roundFirstCheck(Req req) {
        String sign = req.get("otasign", req.get("sign"));
        String[] parts = sign.split("~");
        Quote qf = Quote.fromSign(parts[0]), qb = parts.length > 1 ? Quote.fromSign(parts[1]) : null;
        if (qf == null || qb == null) {
            return checkFailed(req, "航班已售完或已起飞，请重新选择");
        }
        boolean changed = (Quote.signedPrice(parts[0]) > 0 && Quote.signedPrice(parts[0]) != qf.adultPrice())
                || (Quote.signedPrice(parts[1]) > 0 && Quote.signedPrice(parts[1]) != qb.adultPrice());
        JSONObject data = checkData(qf);
        synchronized (Store.class) {
            Store.SESSIONS.put(data.optString("sessid"), Json.of("sign", qf.sign() + "~" + qb.sign()));
        }
        JSONObject price = roundPrice(qf, qb);
        Json.put(data, "price", price);
        Json.put(data, "forward", legJson(qf));
        Json.put(data, "backward", legJson(qb));
        Json.put(data, "flightinfo", Json.of("forward", legJson(qf), "backward", legJson(qb), "ticket", String.valueOf(Math.min(seatsLeft(qf.flight), seatsLeft(qb.flight)))));
        JSONObject sd = qf.staticData();
        Json.put(sd, "sign", qf.sign() + "~" + qb.sign());
        Json.put(data, "staticdata", sd);
        String msg = changed ? "往返价格已变化，请确认" : "";
        Json.put(data, "msg", msg);
        return Json.answer(changed ? PRICE_CHANGED : Json.OK, changed ? msg : "成功", data);
    }

    /** Round-trip static price: totals plus each leg under "1" and "2". */
    static JSONObject roundPrice(Quote qf, Quote qb) {
        JSONObject f = qf.priceJson(), b = qb.priceJson();
        JSONObject total = new JSONObject();
        for (String k : new String[]{"adultprice", "adultnopackageprice", "adultfueltax", "adultairportfee",
                "childprice", "childnopackageprice", "childfueltax", "childairportfee"}) {
            Json.put(total, k, String.valueOf(f.optInt(k) + b.optInt(k)));
        }
        Json.put(total, "1", f);
        Json.put(total, "2", b);
        Json.put(total, "fseatspace", qf.cabinName());
        Json.put(total, "bseatspace", qb.cabinName());
        Json.put(total, "fseatspacecode", qf.cabin);
        Json.put(total, "bseatspacecode", qb.cabin);
        Json.put(total, "pricedata", Json.of("adult", f.optInt("adultprice") + b.optInt("adultprice"),
                "child", f.optInt("childprice") + b.optInt("childprice")));
        return total;
    }
}
