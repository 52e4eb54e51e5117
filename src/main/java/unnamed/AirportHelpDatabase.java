/*
 * Keeps each airport's getAirplaneInfo answer as raw JSON in its own database file, keyed by
 * airport code and stamped with the save time. Callers check isAirportHelpInfoExpired, store a
 * fresh successful answer with updateAirportHelpInfo, and then read views of it. The views cover
 * phone lists, terminals, gate maps, bus or fast-track lines split by direction, and the taxi
 * stand. Every read goes through info(), so a missing or broken copy yields empty lists rather
 * than errors. The database handle is used directly, so open() must come before any read or write.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavitia.dalritec.plane.bean.Bus;
import com.quavitia.dalritec.plane.bean.Gate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Airport help, kept per airport as the server's getAirplaneInfo answer: {"data": {"code",
 * "services" and "carrier_info": {"domestic"}: [{"name", "area", "phone"}], "carriedgate_router":
 * [{"terminal_name", "gates": [{"name", "images": {"global", "detail"}}]}], "bus" and
 * "fast_track": [{"type" ("1" to the airport, "0" from it), "number", "route", ...}], "taxi":
 * [{"reference_route", "price"}]}}. A copy older than a week has expired.
 */
public class AirportHelpDatabase {

    /**
     * One week in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000. The L keeps the product in
     * long arithmetic.
     */
    private static final long EXPIRY = 7L * 24 * 3600 * 1000;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    private AirportHelpDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, "dalritec_airport_help.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // code is the primary key, so each airport holds at most one stored answer.
                db.execSQL("CREATE TABLE help (code TEXT PRIMARY KEY, info TEXT, updated INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static AirportHelpDatabase getInstance(Context context) {
        return new AirportHelpDatabase(context);
    }

    public void open() {
        // Unlike the code tables, this class has no lazy open; every query uses db as set here.
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        db = null;
    }

    public boolean isAirportHelpInfoExpired(String code) {
        Cursor c = db.rawQuery("SELECT updated FROM help WHERE code=?", new String[] {code == null ? "" : code});
        try {
            // A missing row counts as expired. A copy saved 8 days ago is 691,200,000 ms old,
            // which exceeds 604,800,000, so it is expired.
            return !c.moveToFirst() || System.currentTimeMillis() - c.getLong(0) > EXPIRY;
        } finally {
            c.close();
        }
    }

    public void updateAirportHelpInfo(String code, String info) {
        // Only a successful answer for a non-empty code is stored, so a failed fetch leaves any
        // earlier copy in place.
        if (AppUtils.isEmpty(code) || !new ApiResult(info).isSuccess()) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("code", code);
        cv.put("info", info);
        cv.put("updated", System.currentTimeMillis());
        // replace overwrites the airport's previous row through the primary key and refreshes its
        // timestamp.
        db.replace("help", null, cv);
    }

    /** The airport's help: the "data" of the stored answer. */
    private JSONObject info(String code) {
        Cursor c = db.rawQuery("SELECT info FROM help WHERE code=?", new String[] {code == null ? "" : code});
        try {
            if (c.moveToFirst()) {
                // The stored text is the whole answer; only its "data" object is returned.
                JSONObject data = new JSONObject(c.getString(0)).optJSONObject("data");
                if (data != null) {
                    return data;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        // A missing row, bad JSON or absent "data" all give an empty object, so every getter below
        // returns an empty result.
        return new JSONObject();
    }

    private static ArrayList<AirportHelpPhone> phones(JSONArray array) {
        ArrayList<AirportHelpPhone> list = new ArrayList<AirportHelpPhone>();
        // The null check in the condition lets a missing array produce an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject phone = array.optJSONObject(i);
            if (phone != null) {
                String area = phone.optString("area");
                // An area code is joined to the number with a hyphen, so area "010" and phone
                // "12345678" give "010-12345678". An empty area leaves the number alone.
                list.add(new AirportHelpPhone(phone.optString("name"),
                        (area.length() > 0 ? area + "-" : "") + phone.optString("phone")));
            }
        }
        return list;
    }

    /** The airport's service lines. */
    public ArrayList<AirportHelpPhone> getAirportHelpAirportPhoneWithCode(String code) {
        return phones(info(code).optJSONArray("services"));
    }

    /** The airlines' lines at the airport. */
    public ArrayList<AirportHelpPhone> getAirportHelpAirlinePhoneWithCode(String code) {
        JSONObject carriers = info(code).optJSONObject("carrier_info");
        // A missing carrier_info is passed on as null, which phones() turns into an empty list.
        return phones(carriers == null ? null : carriers.optJSONArray("domestic"));
    }

    /** The airport's terminals that have gate maps. */
    public ArrayList<String> getAirportHelpCarriedgateWithCode(String code) {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray array = info(code).optJSONArray("carriedgate_router");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject terminal = array.optJSONObject(i);
            if (terminal != null) {
                list.add(terminal.optString("terminal_name"));
            }
        }
        return list;
    }

    /** The gate maps of a terminal (of all terminals when it is null). */
    public ArrayList<Gate> getAirportHelpGateWithCode(String code, String terminal) {
        ArrayList<Gate> list = new ArrayList<Gate>();
        JSONArray array = info(code).optJSONArray("carriedgate_router");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject t = array.optJSONObject(i);
            // With a terminal given, only the entry whose terminal_name equals it is used. With
            // null, gates from every terminal are collected.
            if (t == null || (terminal != null && !terminal.equals(t.optString("terminal_name")))) {
                continue;
            }
            JSONArray gates = t.optJSONArray("gates");
            for (int j = 0; gates != null && j < gates.length(); j++) {
                JSONObject g = gates.optJSONObject(j);
                if (g == null) continue;
                JSONObject images = g.optJSONObject("images");
                Gate gate = new Gate();
                gate.name = g.optString("name");
                // A gate without an images object gets empty image paths rather than null.
                gate.globalImage = images == null ? "" : images.optString("global");
                gate.detailImage = images == null ? "" : images.optString("detail");
                list.add(gate);
            }
        }
        return list;
    }

    /**
     * The bus lines (or, fastTrack, the fast lanes): two lists, to the airport (type "1") and from
     * it (type "0"); none when the airport has no line.
     */
    public ArrayList<ArrayList<Bus>> getAirportHelpBusesWithCode(String code, boolean fastTrack) {
        ArrayList<ArrayList<Bus>> lists = new ArrayList<ArrayList<Bus>>();
        JSONArray array = info(code).optJSONArray(fastTrack ? "fast_track" : "bus");
        // An absent or empty array returns no lists at all. Callers must not assume two entries.
        if (array == null || array.length() == 0) {
            return lists;
        }
        ArrayList<Bus> toAirport = new ArrayList<Bus>();
        ArrayList<Bus> fromAirport = new ArrayList<Bus>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject bus = array.optJSONObject(i);
            if (bus != null) {
                ("1".equals(bus.optString("type")) ? toAirport : fromAirport).add(new Bus(bus));
            }
        }
        // The order is fixed: index 0 is to the airport, index 1 is from it.
        lists.add(toAirport);
        lists.add(fromAirport);
        return lists;
    }

    /** The taxi stand: its place and price, or nothing. */
    public ArrayList<String> getAirportHelpTaxiWithCode(String code) {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray array = info(code).optJSONArray("taxi");
        // Only the first taxi entry is read. The result holds either nothing, or the route then
        // the price.
        JSONObject taxi = array == null ? null : array.optJSONObject(0);
        if (taxi != null) {
            list.add(taxi.optString("reference_route"));
            list.add(taxi.optString("price"));
        }
        return list;
    }
}
