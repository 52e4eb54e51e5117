/*
 * Reads and refreshes the airports table held by CodesDatabase. Single lookups return a
 * placeholder Airport when the code is unknown. The full list comes sorted by code. updateAirports
 * replaces rows only for a newer data version, inside one transaction. Queries open the database
 * lazily if open() was not called.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The airports table. */
public class AirportDatabase {

    private final CodesDatabase helper;
    private SQLiteDatabase db;

    /**
     * Each getInstance call returns a new wrapper; only the underlying helper comes from
     * CodesDatabase.get.
     */
    private AirportDatabase(Context context) {
        helper = CodesDatabase.get(context);
    }

    public static AirportDatabase getInstance(Context context) {
        return new AirportDatabase(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    /** Opens on first use when the caller didn't. */
    private SQLiteDatabase db() {
        if (db == null) {
            open();
        }
        return db;
    }

    public void close() {
        helper.close();
        db = null;
    }

    public int getDataVersion() {
        return CodesDatabase.getVersion(db(), "airports");
    }

    /** The airport of the code; one named by its code when the table doesn't hold it. */
    public Airport getAirportByCode(String code) {
        // A null code is bound as "" because Android rejects null bind arguments.
        Cursor c = db().rawQuery("SELECT code, name, city FROM airports WHERE code=?", new String[] {code == null ? "" : code});
        try {
            if (c.moveToFirst()) {
                return airport(c);
            }
        } finally {
            c.close();
        }
        // When no row matches, the result is a placeholder whose name is the code and whose city
        // is "". The method therefore does not return null.
        Airport airport = new Airport();
        airport.setCode(code);
        airport.setName(code);
        airport.setCity("");
        return airport;
    }

    public ArrayList<Airport> getAllAirports() {
        ArrayList<Airport> list = new ArrayList<Airport>();
        // Rows come back ordered by code, so the list is sorted without further work.
        Cursor c = db().rawQuery("SELECT code, name, city FROM airports ORDER BY code", null);
        try {
            while (c.moveToNext()) {
                list.add(airport(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Column indexes 0, 1 and 2 rely on both SELECTs listing code, name and city in that order.
     */
    private static Airport airport(Cursor c) {
        Airport airport = new Airport();
        airport.setCode(c.getString(0));
        airport.setName(c.getString(1));
        airport.setCity(c.getString(2));
        return airport;
    }

    /** Takes the server's airport table ({"v", "data": [{"airport_code", "airport_name", "airport_city"}]}). */
    public void updateAirports(JSONObject result) {
        JSONArray airports = result.optJSONArray("data");
        int v = result.optInt("v");
        // Nothing is written unless v beats the stored version. For example, stored 5 with v 6
        // rewrites the table, while v 5 is ignored.
        if (airports == null || airports.length() == 0 || v <= getDataVersion()) {
            return;
        }
        SQLiteDatabase db = db();
        // Rows and the new version are committed as one unit, and an escaping exception rolls both
        // back.
        db.beginTransaction();
        try {
            for (int i = 0; i < airports.length(); i++) {
                JSONObject airport = airports.optJSONObject(i);
                if (airport == null) continue;
                ContentValues cv = new ContentValues();
                cv.put("code", airport.optString("airport_code"));
                cv.put("name", airport.optString("airport_name"));
                cv.put("city", airport.optString("airport_city"));
                db.replace("airports", null, cv);
            }
            // The version is stored inside the same transaction, so it advances only when the rows
            // are saved.
            CodesDatabase.setVersion(db, "airports", v);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
