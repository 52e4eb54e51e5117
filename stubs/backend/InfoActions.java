package backend;

import backend.BackendServer.Json;
import backend.BackendServer.Req;
import backend.Catalog.Airport;
import backend.Catalog.City;
import backend.Catalog.Flight;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Start-up, code tables, airport help, weather, flight status, follows and messages: start,
 * appconfig, getNearbyAirPortCity, getjdconf, getairlineactercode, getairportthreeactercode,
 * getcitythreeactercode, getregionlist, getairportwithcity, getAirplaneInfo, getTrainWeather,
 * getflightstatuswithfn, getflightstatuswithda, getfollowflightlist, getfollowflightdetail,
 * followflight, unfollowflight, getpushmessagelist, individualNotifications, deleteNotification,
 * favournotify, the pages the offers and broadcasts link to (/page/...) and the airlines' logos
 * (/logo/<code>.png).
 */
final class InfoActions {
    /** The newest app version, and the oldest one still served without a forced update. */
    static final String LATEST_VERSION = "5.6";
    static final String MIN_VERSION = "5.0";

    private InfoActions() {
    }

    static void register() {
        BackendServer.register("start", InfoActions::start);
        BackendServer.register("appconfig", InfoActions::appConfig);
        BackendServer.register("getNearbyAirPortCity", InfoActions::nearbyCity);
        BackendServer.register("getjdconf", InfoActions::jdConf);
        BackendServer.register("getairlineactercode", InfoActions::airlines);
        BackendServer.register("getairportthreeactercode", InfoActions::airports);
        BackendServer.register("getcitythreeactercode", InfoActions::cities);
        BackendServer.register("getregionlist", InfoActions::regions);
        BackendServer.register("getairportwithcity", InfoActions::airportOfCity);
        BackendServer.register("getAirplaneInfo", InfoActions::airportHelp);
        BackendServer.register("getTrainWeather", InfoActions::weather);
        BackendServer.register("getflightstatuswithfn", InfoActions::statusByNumber);
        BackendServer.register("getflightstatuswithda", InfoActions::statusByRoute);
        BackendServer.register("getfollowflightlist", InfoActions::followList);
        BackendServer.register("getfollowflightdetail", InfoActions::followDetail);
        BackendServer.register("followflight", InfoActions::follow);
        BackendServer.register("unfollowflight", InfoActions::unfollow);
        BackendServer.register("getpushmessagelist", InfoActions::broadcasts);
        BackendServer.register("individualNotifications", InfoActions::personalMessages);
        BackendServer.register("deleteNotification", InfoActions::deleteMessage);
        BackendServer.register("favournotify", InfoActions::favourNotify);
        BackendServer.register("page", InfoActions::page);
        BackendServer.register("logo", InfoActions::logo);
        BackendServer.register("umpay", InfoActions::umpay);
    }


    // ------------------------------------------------------------------ start-up

    /**
     * Records the device, when one is sent (the older generation sends none), and its account,
     * if the token is known.
     */
    static Object start(Req req) {
        String device = req.get("deviceid");
        if (!device.isEmpty()) {
            synchronized (Store.class) {
                Store.DEVICES.put(device, req.get("appname"));
            }
        }
        Store.Account a = Store.accountByToken(req.get("token"));
        return Json.ok(Json.of("deviceid", device, "servertime", String.valueOf(Catalog.now() / 1000),
                "login", a != null ? "1" : "0", "uname", a != null ? a.uname : "", "probability", "100"));
    }

    /** Forces an update when the client's version (from the agent path segment) is too old. */
    static Object appConfig(Req req) {
        String version = req.get("_appversion", req.get("version_name"));
        boolean force = version.matches("\\d+(\\.\\d+)*") && compareVersions(version, MIN_VERSION) < 0;
        JSONObject v = Json.of("force", force ? "1" : "0", "version", LATEST_VERSION,
                "new_version_title", "发现新版本" + LATEST_VERSION,
                "new_version_log", "1. 航班动态提醒\n2. 往返机票预订\n3. 修复已知问题",
                "download_url", BackendServer.ROOT + "/download/plane-" + LATEST_VERSION + ".apk");
        return Json.ok(Json.of("version", v));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The served city nearest to the one named (the city itself when it has an airport). */
    static Object nearbyCity(Req req) {
        City c = Catalog.findCity(req.get("city"));
        if (c == null) {
            return Json.fail(10001, "附近没有可用机场");
        }
        return Json.ok(Json.of("city", c.name, "code", c.code, "airport", c.airports.get(0).code));
    }

    /** Share of clients that turn on the network monitoring agent, in percent. */
    static Object jdConf(Req req) {
        return Json.ok(Json.of("probability", "100"));
    }

    // ------------------------------------------------------------------ code tables

    private static boolean upToDate(Req req) {
        try {
            return Integer.parseInt(req.get("v", "0")) >= Catalog.TABLE_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JSONObject table(Req req, JSONArray rows) {
        if (upToDate(req)) {
            // The readers replace their whole table on success, so "no change" is not a success.
            return Json.fail(10001, "已是最新数据");
        }
        JSONObject out = Json.ok(rows);
        Json.put(out, "v", Catalog.TABLE_VERSION);
        return out;
    }

    static Object airlines(Req req) {
        JSONArray rows = new JSONArray();
        for (Catalog.Airline a : Catalog.AIRLINES.values()) {
            rows.put(Json.of("airline_code", a.code, "airline_name_short", a.shortName, "airline_name_full", a.fullName,
                    "airline_image_url", logoUrl(a.code), "code", a.code, "shortname", a.shortName, "name", a.fullName));
        }
        return table(req, rows);
    }

    static Object airports(Req req) {
        JSONArray rows = new JSONArray();
        for (Airport a : Catalog.AIRPORTS.values()) {
            rows.put(airportJson(a));
        }
        return table(req, rows);
    }

    static JSONObject airportJson(Airport a) {
        return Json.of("airport_code", a.code, "airport_name", a.name, "airport_city", a.city.name, "city_name", a.city.name,
                "pinyin", a.pinyin, "code", a.code, "name", a.name, "city", a.city.name, "cy", 0,
                "shortname", a.shortName);
    }

    static Object cities(Req req) {
        JSONArray rows = new JSONArray();
        for (City c : Catalog.CITIES.values()) {
            JSONArray alias = new JSONArray();
            rows.put(Json.of("city_code", c.code, "city_name", c.name, "city_pinyin", c.pinyin,
                    "ishot", c.hot ? "1" : "0", "istravel", "0", "city_alias", alias,
                    "code", c.code, "name", c.name));
        }
        return table(req, rows);
    }

    /**
     * The region table: {province: {city: code or {county: code}}}, codes as numbers, the form
     * GetRegionlistEvent flattens into levels 1 to 3.
     */
    static Object regions(Req req) {
        JSONObject data = new JSONObject();
        for (Object[] row : Catalog.REGIONS) {
            JSONObject cities = data.optJSONObject((String) row[1]);
            if (cities == null) {
                cities = new JSONObject();
                Json.put(data, (String) row[1], cities);
            }
            JSONObject counties = new JSONObject();
            for (int i = 4; i + 1 < row.length; i += 2) {
                Json.put(counties, (String) row[i], row[i + 1]);
            }
            Json.put(cities, (String) row[2], counties.length() > 0 ? counties : row[3]);
        }
        return Json.ok(data);
    }

    /** The main airport of a city. */
    static Object airportOfCity(Req req) {
        City c = Catalog.findCity(req.get("city"));
        if (c == null) {
            return Json.fail(10001, "该城市没有机场");
        }
        return Json.ok(airportJson(c.airports.get(0)));
    }

    // ------------------------------------------------------------------ airport help

    static Object airportHelp(Req req) {
        Airport a = Catalog.findAirport(req.get("code"));
        if (a == null) {
            return Json.fail(10001, "没有该机场的信息");
        }
        JSONArray bus = new JSONArray(), track = new JSONArray();
        int i = 0;
        for (String[] line : Catalog.BUS_LINES) {
            // Lines leaving the airport are type "0", lines to it type "1".
            for (String type : new String[]{"0", "1"}) {
                boolean out = "0".equals(type);
                String from = out ? a.shortName + "机场" : a.city.name + line[1];
                String to = out ? a.city.name + line[1] : a.shortName + "机场";
                bus.put(Json.of("type", type, "name", line[0], "price", line[3], "start_station", from,
                        "end_station", to, "working_time", line[2], "stops", from + "-" + a.city.name + "会展中心-" + to,
                        "times", "每20分钟一班", "departure", from, "destination", to, "departure_time", line[2],
                        "number", line[0], "route", from + "-" + to, "stop", a.city.name + "会展中心", "remark", "票价" + line[3] + "元"));
            }
            if (i++ == 0) {
                // The airport express runs both ways, as the buses: type "0" from the airport, "1" to it.
                for (String type : new String[]{"0", "1"}) {
                    String from = "0".equals(type) ? a.terminals[0] : a.city.name + "城区站";
                    String to = "0".equals(type) ? a.city.name + "城区站" : a.terminals[0];
                    track.put(Json.of("type", type, "name", "机场快线", "price", "25", "start_station", from,
                            "end_station", to, "working_time", "06:00-22:00", "stops", from + "-" + to, "times", "每15分钟一班"));
                }
            }
        }
        JSONArray services = new JSONArray();
        String area = areaCode(a.city);
        services.put(Json.of("name", "问询服务", "area", area, "phone", phoneOf(a, 1), "sub", "24小时"));
        services.put(Json.of("name", "失物招领", "area", area, "phone", phoneOf(a, 2), "sub", "08:00-20:00"));
        services.put(Json.of("name", "投诉电话", "area", area, "phone", phoneOf(a, 3), "sub", ""));
        JSONArray domestic = new JSONArray();
        for (Catalog.Airline al : Catalog.AIRLINES.values()) {
            domestic.put(Json.of("name", al.fullName, "area", "", "phone", al.phone, "sub", al.code));
        }
        JSONArray gates = new JSONArray();
        for (String t : a.terminals) {
            JSONArray g = new JSONArray();
            for (int n = 1; n <= 3; n++) {
                String img = BackendServer.ROOT + "/image/gate/" + a.code + "_" + t + "_" + n + ".png";
                g.put(Json.of("name", t + "-" + (char) ('A' + n - 1) + "区", "images", Json.of("global", img, "detail", img)));
            }
            gates.put(Json.of("terminal_name", t, "gates", g));
        }
        JSONArray taxi = new JSONArray();
        taxi.put(Json.of("reference_route", a.shortName + "机场-" + a.city.name + "市中心",
                "price", Catalog.round10(20 + Catalog.distance(a, a.city.airports.get(0)) * 2.5 + 60) + "元左右"));
        JSONObject data = Json.of("code", a.code, "name", a.name, "bus", bus, "fast_track", track, "services", services,
                "carrier_info", Json.of("domestic", domestic), "carriedgate_router", gates, "taxi", taxi);
        return Json.ok(data);
    }

    static String areaCode(City c) {
        switch (c.code) {
            case "BJS": return "010";
            case "SHA": return "021";
            case "CAN": return "020";
            case "SZX": return "0755";
            case "CTU": return "028";
            case "HGH": return "0571";
            case "SIA": return "029";
            case "SHE": return "024";
            default: return "";
        }
    }

    static String phoneOf(Airport a, int n) {
        return String.format(Locale.ROOT, "%d%04d", 6000 + Math.abs(a.code.hashCode()) % 3000, n * 1111);
    }

    /** Five days of weather for a city. */
    static Object weather(Req req) {
        City c = Catalog.findCity(req.get("city"));
        if (c == null) {
            return Json.fail(10001, "没有该城市的天气");
        }
        JSONArray data = new JSONArray();
        Calendar d = Catalog.today();
        for (int i = 0; i < 5; i++) {
            String[] w = Catalog.weather(c, d);
            data.put(Json.of("date", Catalog.ymd(d), "des", w[0], "temp", w[1], "image", "",
                    "week", i == 0 ? "今天" : Catalog.weekday(d), "icon", w[2]));
            d.add(Calendar.DAY_OF_MONTH, 1);
        }
        return Json.ok(data);
    }

    // ------------------------------------------------------------------ flight status

    /**
     * Status id, numeric as the app parses it (a notification id): the day (days since the epoch,
     * GMT+8) times 10000 plus the flight number's digits, which name the flight on that day.
     */
    static String sid(Flight f) {
        long day = Math.floorDiv(f.day.getTimeInMillis() + Catalog.TZ.getRawOffset(), 86400000L);
        return String.valueOf(day * 10000 + Integer.parseInt(f.fn.substring(2)));
    }

    static Flight flightOfSid(String sid) {
        if (sid == null || !sid.trim().matches("\\d{5,10}")) {
            return null;
        }
        long v = Long.parseLong(sid.trim());
        Calendar day = Catalog.today();
        day.setTimeInMillis(v / 10000 * 86400000L - Catalog.TZ.getRawOffset());
        for (String airline : Catalog.AIRLINES.keySet()) {
            Flight f = Catalog.findFlight(airline + (v % 10000), day);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    static JSONObject statusJson(Flight f, boolean followed) {
        long now = Catalog.now();
        String[] st = Catalog.status(f, now);
        int delay = Catalog.delayMinutes(f);
        String planDep = f.departTime(), planArr = f.arriveTime();
        String predDep = Catalog.hm(f.departMinutes + delay), predArr = Catalog.hm(f.arriveMinutes + delay);
        boolean departed = !"0".equals(st[0]) && !"2".equals(st[0]);
        boolean arrived = "3".equals(st[0]);
        Catalog.Airline al = f.airlineInfo();
        JSONArray messages = new JSONArray();
        for (String[] m : statusMessages(f, now)) {
            messages.put(Json.of("content", m[0], "date", f.date(), "time", m[1]));
        }
        boolean followable = now < f.arriveMillis() + delay * 60000L;
        return Json.of("sid", sid(f), "fn", f.fn, "sharefn", f.shareFn, "co", f.airline, "coname", al.shortName,
                "airline", al.shortName, "planetype", f.planeName, "date", f.date(),
                "depart", f.from.city.name, "arrive", f.to.city.name,
                "departcode", f.from.city.code, "arrivecode", f.to.city.code,
                "departairportcode", f.from.code, "arriveairportcode", f.to.code,
                "departairport", f.from.name, "arriveairport", f.to.name,
                "departterminal", f.departTerminal(), "arriveterminal", f.arriveTerminal(),
                "plandeparttime", planDep, "planarrivetime", planArr,
                "predicteddeparttime", predDep, "predictedarrivetime", predArr,
                "estdeparttime", predDep, "estarrivetime", predArr,
                "actualdeparttime", departed ? predDep : "", "actualarrivetime", arrived ? predArr : "",
                "actdeparttime", departed ? predDep : "", "actarrivetime", arrived ? predArr : "",
                "status", st[1], "statuscode", st[0], "followable", followable, "canfollow", followable,
                "followed", followed, "active", !arrived, "valid", true, "messages", messages);
    }

    /** The notices a flight has produced by now. */
    static List<String[]> statusMessages(Flight f, long now) {
        List<String[]> out = new ArrayList<>();
        int delay = Catalog.delayMinutes(f);
        if (delay > 0 && now > f.departMillis() - 3 * 3600_000L) {
            out.add(new String[]{f.fn + "预计延误" + delay + "分钟，预计" + Catalog.hm(f.departMinutes + delay) + "起飞", Catalog.hm(f.departMinutes - 180)});
        }
        if (now > f.departMillis() + delay * 60000L) {
            out.add(new String[]{f.fn + "已从" + f.from.name + "起飞", Catalog.hm(f.departMinutes + delay)});
        }
        if (now > f.arriveMillis() + delay * 60000L) {
            out.add(new String[]{f.fn + "已到达" + f.to.name, Catalog.hm(f.arriveMinutes + delay)});
        }
        return out;
    }

    static boolean isFollowed(Req req, Flight f) {
        synchronized (Store.class) {
            return Store.owner(Store.ownerKey(req)).follows.contains(sid(f));
        }
    }

    static Object statusByNumber(Req req) {
        Calendar day = Catalog.parseDate(req.get("date"));
        if (day == null) {
            day = Catalog.today();
        }
        Flight f = Catalog.findFlight(req.get("fn"), day);
        if (f == null) {
            return Json.fail(10001, "没有找到该航班的动态");
        }
        JSONArray data = new JSONArray();
        data.put(statusJson(f, isFollowed(req, f)));
        return Json.ok(data);
    }

    static Object statusByRoute(Req req) {
        Calendar day = Catalog.parseDate(req.get("date"));
        if (day == null) {
            day = Catalog.today();
        }
        List<Flight> flights = Catalog.flights(Catalog.findCity(req.get("depart")), Catalog.findCity(req.get("arrive")), day);
        if (flights.isEmpty()) {
            return Json.fail(10001, "没有找到符合条件的航班动态");
        }
        JSONArray data = new JSONArray();
        for (Flight f : flights) {
            data.put(statusJson(f, isFollowed(req, f)));
        }
        return Json.ok(data);
    }

    static Object followList(Req req) {
        if (Store.staleToken(req)) {
            return Json.fail(90004, "登录超时，请重新登录");
        }
        JSONArray data = new JSONArray();
        List<String> sids;
        synchronized (Store.class) {
            sids = new ArrayList<>(Store.owner(Store.ownerKey(req)).follows);
        }
        for (String sid : sids) {
            Flight f = flightOfSid(sid);
            if (f != null) {
                data.put(statusJson(f, true));
            }
        }
        return Json.ok(data);
    }

    static Object followDetail(Req req) {
        Flight f = flightOfSid(req.get("sid"));
        if (f == null) {
            return Json.fail(10001, "没有找到该航班的动态");
        }
        JSONArray data = new JSONArray();
        data.put(statusJson(f, isFollowed(req, f)));
        return Json.ok(data);
    }

    static Object follow(Req req) {
        if (Store.staleToken(req)) {
            return Json.fail(90004, "登录超时，请重新登录");
        }
        Calendar day = Catalog.parseDate(req.get("date"));
        Flight f = Catalog.findFlight(Catalog.findCity(req.get("depart")), Catalog.findCity(req.get("arrive")), day, req.get("fn"));
        if (f == null) {
            f = Catalog.findFlight(req.get("fn"), day);
        }
        if (f == null) {
            return Json.fail(10006, "没有找到该航班，关注失败");
        }
        if (Catalog.now() > f.arriveMillis() + Catalog.delayMinutes(f) * 60000L) {
            return Json.fail(10006, "航班已到达，无需关注");
        }
        String sid = sid(f);
        synchronized (Store.class) {
            List<String> follows = Store.owner(Store.ownerKey(req)).follows;
            if (!follows.contains(sid)) {
                follows.add(sid);
            }
        }
        return Json.ok(Json.of("sid", sid, "msg", "关注成功"));
    }

    static Object unfollow(Req req) {
        String sid = req.get("sid");
        boolean removed = false;
        synchronized (Store.class) {
            if (Store.nameless(req)) {
                // The older app's unfollow sends the sid alone: every follow of that flight goes.
                for (Store.Owner o : Store.OWNERS.values()) {
                    removed |= o.follows.remove(sid);
                }
            } else {
                removed = Store.owner(Store.ownerKey(req)).follows.remove(sid);
            }
        }
        if (!removed) {
            return Json.fail(10006, "没有关注该航班");
        }
        return Json.ok(Json.of("sid", sid, "msg", "已取消关注"));
    }

    // ------------------------------------------------------------------ messages

    /** The page the readers ask for: "offset" counts pages of "length" messages. */
    private static JSONArray page(List<JSONObject> all, Req req) {
        int length = Math.max(1, req.getInt("length", 20)), offset = Math.max(0, req.getInt("offset", 0)) * length;
        JSONArray out = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + length); i++) {
            out.put(withDates(all.get(i)));
        }
        return out;
    }

    private static JSONObject withDates(JSONObject m) {
        long t = m.optLong("pushtime") * 1000;
        Calendar c = Calendar.getInstance(Catalog.TZ);
        c.setTimeInMillis(t);
        Json.put(m, "pushdate", Catalog.ymd(c));
        Json.put(m, "date", Catalog.ymd(c));
        return m;
    }

    /**
     * The broadcasts, each under both readers' names (plane2's content and detailUrl, the older
     * message center's description and url). The older message center names its user (uname,
     * which plane2's broadcast tab doesn't send) and lists that user's own messages among them,
     * newest first.
     */
    static Object broadcasts(Req req) {
        List<JSONObject> all = new ArrayList<>();
        synchronized (Store.class) {
            for (JSONObject b : Store.BROADCASTS) {
                JSONObject m = Json.obj(b.toString());
                Json.put(m, "description", b.optString("content"));
                Json.put(m, "url", b.optString("detailUrl"));
                all.add(m);
            }
            if (!req.get("uname").isEmpty()) {
                all.addAll(Store.owner(Store.ownerKey(req)).messages);
                all.sort((a, b) -> Long.compare(b.optLong("pushtime"), a.optLong("pushtime")));
            }
        }
        JSONArray data = page(all, req);
        if (data.length() == 0) {
            return Json.error(10001, "没有更多消息");
        }
        return Json.ok(data);
    }

    static Object personalMessages(Req req) {
        List<JSONObject> all;
        synchronized (Store.class) {
            all = new ArrayList<>(Store.owner(Store.ownerKey(req)).messages);
        }
        JSONArray data = page(all, req);
        if (data.length() == 0) {
            return Json.error(10001, "没有更多消息");
        }
        return Json.ok(data);
    }

    static Object deleteMessage(Req req) {
        String id = req.get("id");
        boolean removed;
        synchronized (Store.class) {
            removed = Store.owner(Store.ownerKey(req)).messages.removeIf(m -> id.equals(m.optString("id")));
        }
        return removed ? Json.ok(null) : Json.fail(10006, "消息不存在");
    }

    /** Offers still running: the promo campaign while an unused code of this owner is valid. */
    static Object favourNotify(Req req) {
        JSONArray data = new JSONArray();
        Calendar end = Catalog.today();
        end.add(Calendar.DAY_OF_MONTH, 7);
        String endText = Catalog.ymd(end) + " 23:59:59";
        data.put(Json.of("content", "本周预订指定航线立减20元", "endtime", endText, "title", "限时优惠",
                "url", BackendServer.ROOT + "/page/favour", "action", "h5page"));
        return Json.ok(data);
    }

    /** The page an offer or a broadcast links to: its title and text as a small HTML page. */
    static Object page(Req req) {
        String url = BackendServer.ROOT + req.get("_path");
        List<JSONObject> linking = new ArrayList<>();
        JSONArray offers = ((JSONObject) favourNotify(req)).optJSONArray("data");
        for (int i = 0; i < offers.length(); i++) {
            linking.add(offers.optJSONObject(i));
        }
        synchronized (Store.class) {
            linking.addAll(Store.BROADCASTS);
        }
        for (JSONObject o : linking) {
            if (url.equals(o.optString("url", o.optString("detailUrl")))) {
                String title = o.optString("title");
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>" + o.optString("content") + "</p></body></html>";
            }
        }
        return Json.error(40400, "unknown page " + req.get("_path"));
    }

    /** Where an airline's logo is served; the flights and the airline table link it. */
    static String logoUrl(String airline) {
        return BackendServer.ROOT + "/logo/" + airline + ".png";
    }

    /**
     * An airline's logo, /logo/<code>.png: a PNG square of one colour, its hue from the airline's
     * place in the table, so each airline has its own.
     */
    static Object logo(Req req) throws IOException {
        String code = req.get("_path").replaceAll("^/logo/|\\.png$", "");
        int i = new ArrayList<>(Catalog.AIRLINES.keySet()).indexOf(code);
        if (i < 0) {
            return Json.error(40400, "unknown logo " + req.get("_path"));
        }
        byte[] rgb = new byte[3];
        for (int c = 0; c < 3; c++) {
            float k = (5 - 2 * c + 6f * i / Catalog.AIRLINES.size()) % 6;
            rgb[c] = (byte) (230 * (1 - 0.75f * Math.max(0, Math.min(1, Math.min(k, 4 - k)))));
        }
        int size = 32;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream rows = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                rows.write(0);
                for (int x = 0; x < size; x++) {
                    rows.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        pngChunk(png, "IDAT", pixels.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /**
     * The UMPay card gateway (billing, not rebuilt): an SMS code request is taken, every payment
     * is answered unpaid.
     */
    static Object umpay(Req req) throws java.io.UnsupportedEncodingException {
        if ("req_sms_verifycode".equals(req.get("service"))) {
            return "ret_code=0000&ret_msg=" + java.net.URLEncoder.encode("验证码已发送", "UTF-8");
        }
        return "ret_code=1001&ret_msg=" + java.net.URLEncoder.encode("支付未完成", "UTF-8");
    }
}
