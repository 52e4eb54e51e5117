/*
 * Reads and replaces the cities table of the code database. It offers name and code lookups in
 * both directions, the full list ordered by pinyin, the hot list, and a versioned bulk replace
 * from server JSON. Queries go through db(), which opens a writable handle on first use, and
 * close() drops that handle so that a later query reopens it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** City names and their three-letter codes. */
public class CitiesDatabaseHelper {

    private final CodesDatabase helper;
    private SQLiteDatabase db;

    private CitiesDatabaseHelper(Context context) {
        helper = CodesDatabase.get(context);
    }

    public static CitiesDatabaseHelper getCitiesDatabaseHelper(Context context) {
        return new CitiesDatabaseHelper(context);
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

    /**
     * Clearing db after the helper closes makes the next query reopen the database instead of
     * using a closed handle.
     */
    public void close() {
        helper.close();
        db = null;
    }

    public int getDataVersion() {
        return CodesDatabase.getVersion(db(), "cities");
    }

    /** The city's code, or the name itself when the table doesn't hold it. */
    public String getCodeByName(String name) {
        // A null name is bound as the empty string.
        Cursor c = db().rawQuery("SELECT code FROM cities WHERE name=?", new String[] {name == null ? "" : name});
        try {
            // With no matching row the input comes back unchanged, so a null name returns null.
            return c.moveToFirst() ? c.getString(0) : name;
        } finally {
            c.close();
        }
    }

    public String getNameByCode(String code) {
        Cursor c = db().rawQuery("SELECT name FROM cities WHERE code=?", new String[] {code == null ? "" : code});
        try {
            return c.moveToFirst() ? c.getString(0) : code;
        } finally {
            c.close();
        }
    }

    /** All cities by pinyin. */
    public ArrayList<CityItem> getAllCities() {
        ArrayList<CityItem> list = new ArrayList<CityItem>();
        // Rows come sorted by the py column, and the city list relies on that order to group
        // cities by first letter.
        Cursor c = db().rawQuery("SELECT name, code, py FROM cities ORDER BY py", null);
        try {
            while (c.moveToNext()) {
                list.add(new CityItem(c.getString(0), c.getString(1), c.getString(2), false));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public ArrayList<CityItem> getHotCities() {
        ArrayList<CityItem> list = new ArrayList<CityItem>();
        // rowid follows insertion order, so hot cities keep the order in which they were seeded or
        // sent.
        Cursor c = db().rawQuery("SELECT name, code, py FROM cities WHERE hot=1 ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                list.add(new CityItem(c.getString(0), c.getString(1), c.getString(2), false));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Takes the server's city table ({"v", "data": [{"city_name", "city_code", "city_pinyin", "ishot"}]}): a newer
     * version replaces the whole table.
     */
    public void updateCities(JSONObject result) {
        JSONArray cities = result.optJSONArray("data");
        int v = result.optInt("v");
        // Leaves the table as it is when the data is missing or empty, or when v isn't above the
        // stored version. For example, stored 3 with v 3 skips and v 4 replaces. A missing v reads
        // as 0, so it never replaces anything.
        if (cities == null || cities.length() == 0 || v <= getDataVersion()) {
            return;
        }
        SQLiteDatabase db = db();
        // The delete, the inserts and the version write share one transaction, so a failure keeps
        // the old rows and the old version.
        db.beginTransaction();
        try {
            db.delete("cities", null, null);
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.optJSONObject(i);
                // Entries that aren't JSON objects are skipped rather than inserted as empty rows.
                if (city == null) continue;
                ContentValues cv = new ContentValues();
                cv.put("name", city.optString("city_name"));
                cv.put("code", city.optString("city_code"));
                cv.put("py", city.optString("city_pinyin"));
                cv.put("hot", city.optInt("ishot"));
                db.insert("cities", null, cv);
            }
            CodesDatabase.setVersion(db, "cities", v);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
