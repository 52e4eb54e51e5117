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
 * Airport help, kept per airport as the server's getAirplaneInfo answer: {"phones" and
 * "airlinephones": [{"name", "phone"}], "terminals": [names], "gates": [{"terminal", "name",
 * "globalimage", "detailimage"}], "buses" and "fasttrack": two lists each of buses ({"number",
 * "route", "departure", "departuretime", "destination", "stop", "remark"}), "taxi": [place,
 * price]}. A copy older than a week has expired.
 */
public class AirportHelpDatabase {

    private static final long EXPIRY = 7L * 24 * 3600 * 1000;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    private AirportHelpDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, "dalritec_airport_help.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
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
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        db = null;
    }

    public boolean isAirportHelpInfoExpired(String code) {
        Cursor c = db.rawQuery("SELECT updated FROM help WHERE code=?", new String[] {code == null ? "" : code});
        try {
            return !c.moveToFirst() || System.currentTimeMillis() - c.getLong(0) > EXPIRY;
        } finally {
            c.close();
        }
    }

    public void updateAirportHelpInfo(String code, String info) {
        if (AppUtils.isEmpty(code) || !new ApiResult(info).isSuccess()) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("code", code);
        cv.put("info", info);
        cv.put("updated", System.currentTimeMillis());
        db.replace("help", null, cv);
    }

    private JSONObject info(String code) {
        Cursor c = db.rawQuery("SELECT info FROM help WHERE code=?", new String[] {code == null ? "" : code});
        try {
            if (c.moveToFirst()) {
                return new JSONObject(c.getString(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return new JSONObject();
    }

    private ArrayList<AirportHelpPhone> phones(String code, String key) {
        ArrayList<AirportHelpPhone> list = new ArrayList<AirportHelpPhone>();
        JSONArray array = info(code).optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject phone = array.optJSONObject(i);
            if (phone != null) {
                list.add(new AirportHelpPhone(phone.optString("name"), phone.optString("phone")));
            }
        }
        return list;
    }

    public ArrayList<AirportHelpPhone> getAirportHelpAirportPhoneWithCode(String code) {
        return phones(code, "phones");
    }

    public ArrayList<AirportHelpPhone> getAirportHelpAirlinePhoneWithCode(String code) {
        return phones(code, "airlinephones");
    }

    /** The airport's terminals that have gate maps. */
    public ArrayList<String> getAirportHelpCarriedgateWithCode(String code) {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray array = info(code).optJSONArray("terminals");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** The gate maps of a terminal. */
    public ArrayList<Gate> getAirportHelpGateWithCode(String code, String terminal) {
        ArrayList<Gate> list = new ArrayList<Gate>();
        JSONArray array = info(code).optJSONArray("gates");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject g = array.optJSONObject(i);
            if (g != null && (terminal == null || terminal.equals(g.optString("terminal")))) {
                Gate gate = new Gate();
                gate.name = g.optString("name");
                gate.globalImage = g.optString("globalimage");
                gate.detailImage = g.optString("detailimage");
                list.add(gate);
            }
        }
        return list;
    }

    /** The bus lines (or, fastTrack, the express lines): two lists, to and from the airport. */
    public ArrayList<ArrayList<Bus>> getAirportHelpBusesWithCode(String code, boolean fastTrack) {
        ArrayList<ArrayList<Bus>> lists = new ArrayList<ArrayList<Bus>>();
        JSONArray array = info(code).optJSONArray(fastTrack ? "fasttrack" : "buses");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONArray buses = array.optJSONArray(i);
            ArrayList<Bus> list = new ArrayList<Bus>();
            for (int j = 0; buses != null && j < buses.length(); j++) {
                if (buses.optJSONObject(j) != null) {
                    list.add(new Bus(buses.optJSONObject(j)));
                }
            }
            lists.add(list);
        }
        return lists;
    }

    /** The taxi stand: its place and price, or nothing. */
    public ArrayList<String> getAirportHelpTaxiWithCode(String code) {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray array = info(code).optJSONArray("taxi");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
