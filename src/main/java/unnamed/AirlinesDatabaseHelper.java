/*
 * Reads and refreshes the airlines table held by CodesDatabase. Lookups map a code to a short or
 * full name and fall back to the code itself. updateAirlines replaces the rows only when the
 * server's data version is higher than the stored one. Open and close may be called around a batch
 * of work, but any query opens the database on its own if needed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/** Airline codes and their short and full names. */
public class AirlinesDatabaseHelper {

    private final CodesDatabase helper;
    private SQLiteDatabase db;

    /**
     * Each call to the factory builds a new wrapper around the helper returned by
     * CodesDatabase.get.
     */
    private AirlinesDatabaseHelper(Context context) {
        helper = CodesDatabase.get(context);
    }

    public static AirlinesDatabaseHelper getAirlinesDatabaseHelper(Context context) {
        return new AirlinesDatabaseHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    /** Opens on first use when the caller didn't. */
    private SQLiteDatabase db() {
        // Lazy open: a caller that skipped open() still gets a writable database here.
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
        return CodesDatabase.getVersion(db(), "airlines");
    }

    /** The airline's short name, or the code itself when unknown. */
    public String getShortNameWithCode(String code) {
        // A null code is bound as "", because Android refuses null bind arguments. The lookup then
        // finds no row and returns the null code unchanged.
        Cursor c = db().rawQuery("SELECT name FROM airlines WHERE code=?", new String[] {code == null ? "" : code});
        try {
            return c.moveToFirst() ? c.getString(0) : code;
        } finally {
            c.close();
        }
    }

    public String getFullNameWithCode(String code) {
        Cursor c = db().rawQuery("SELECT fullname FROM airlines WHERE code=?", new String[] {code == null ? "" : code});
        try {
            return c.moveToFirst() ? c.getString(0) : code;
        } finally {
            c.close();
        }
    }

    /** Takes the server's airline table ({"v", "data": [{"airline_code", "airline_name_short", "airline_name_full"}]}). */
    public void updateAirlines(JSONObject result) {
        JSONArray airlines = result.optJSONArray("data");
        int v = result.optInt("v");
        // The update is skipped when "v" is not above the stored version. For example, stored 3
        // with v 3 writes nothing, while v 4 writes. A missing "v" reads as 0.
        if (airlines == null || airlines.length() == 0 || v <= getDataVersion()) {
            return;
        }
        SQLiteDatabase db = db();
        // Rows and version commit together. If an exception escapes before
        // setTransactionSuccessful, endTransaction rolls all of it back.
        db.beginTransaction();
        try {
            for (int i = 0; i < airlines.length(); i++) {
                JSONObject airline = airlines.optJSONObject(i);
                // Entries that are not JSON objects are skipped, not treated as errors.
                if (airline == null) continue;
                ContentValues cv = new ContentValues();
                cv.put("code", airline.optString("airline_code"));
                cv.put("name", airline.optString("airline_name_short"));
                cv.put("fullname", airline.optString("airline_name_full"));
                // replace overwrites a row whose unique key clashes and otherwise inserts, so
                // re-sent codes update in place.
                db.replace("airlines", null, cv);
            }
            CodesDatabase.setVersion(db, "airlines", v);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
