/*
 * SQLite helper for the code database at schema version 1, holding a table-version registry and
 * tables for cities, airlines and airports. On first creation it seeds the cities table with a
 * fixed list marked hot. Callers read and write each table's data version through the static
 * getVersion and setVersion.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The code tables of cities, airlines and airports, as the server sends them (each with its data
 * version). The city table starts with the main cities so that a first search works offline.
 */
class CodesDatabase extends SQLiteOpenHelper {

    /**
     * Seed rows as name, three-letter code and pinyin, inserted in this order.
     */
    private static final String[][] CITIES = {
        {"北京", "BJS", "beijing"}, {"上海", "SHA", "shanghai"}, {"广州", "CAN", "guangzhou"},
        {"深圳", "SZX", "shenzhen"}, {"成都", "CTU", "chengdu"}, {"杭州", "HGH", "hangzhou"},
        {"西安", "SIA", "xian"}, {"重庆", "CKG", "chongqing"}, {"昆明", "KMG", "kunming"},
        {"厦门", "XMN", "xiamen"}, {"南京", "NKG", "nanjing"}, {"武汉", "WUH", "wuhan"},
        {"沈阳", "SHE", "shenyang"}, {"三亚", "SYX", "sanya"}, {"青岛", "TAO", "qingdao"},
    };

    static CodesDatabase get(Context context) {
        return new CodesDatabase(context);
    }

    private CodesDatabase(Context context) {
        super(context, "dalritec_codes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, so the seed never overwrites server
        // data.
        db.execSQL("CREATE TABLE versions (name TEXT PRIMARY KEY, v INTEGER)");
        db.execSQL("CREATE TABLE cities (name TEXT, code TEXT, py TEXT, hot INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE airlines (code TEXT PRIMARY KEY, name TEXT, fullname TEXT)");
        db.execSQL("CREATE TABLE airports (code TEXT PRIMARY KEY, name TEXT, city TEXT)");
        for (String[] city : CITIES) {
            ContentValues cv = new ContentValues();
            cv.put("name", city[0]);
            cv.put("code", city[1]);
            cv.put("py", city[2]);
            cv.put("hot", 1);
            db.insert("cities", null, cv);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A table with no registry row reads as version 0, so the seeded cities count as version 0 and
     * any positive server version replaces them.
     */
    static int getVersion(SQLiteDatabase db, String table) {
        android.database.Cursor c = db.rawQuery("SELECT v FROM versions WHERE name=?", new String[] {table});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * name is the primary key, so replace overwrites the existing row instead of adding a second
     * one.
     */
    static void setVersion(SQLiteDatabase db, String table, int v) {
        ContentValues cv = new ContentValues();
        cv.put("name", table);
        cv.put("v", v);
        db.replace("versions", null, cv);
    }
}
