/*
 * Keeps the bank list and its data version in a local SQLite file: updateBanks rewrites both in
 * one transaction, and getBanks and getDataVersion read them back. open() must run before any of
 * these, since they all use the database it stores, and close() drops it again.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** The banks that take cards through UMPay, as the bank list answer gives them, with its version. */
public class DatabaseHelper {

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    private DatabaseHelper(Context context) {
        helper = new SQLiteOpenHelper(context, "dalritec_ldys_banks.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE banks (code TEXT PRIMARY KEY, name TEXT, hot INTEGER)");
                // Holds at most one row, since updateBanks empties it before inserting.
                db.execSQL("CREATE TABLE version (v INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Each call makes a new helper, so callers open and close their own.
     */
    public static DatabaseHelper getLdysBankDatabaseHelper(Context context) {
        return new DatabaseHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        db = null;
    }

    public int getDataVersion() {
        Cursor c = db.rawQuery("SELECT v FROM version", null);
        try {
            // Before the first update the table is empty, so the version is 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The banks, the most used ("hot") first; each as "name_code". */
    public ArrayList<String> getBanks() {
        ArrayList<String> banks = new ArrayList<String>();
        // Hot banks (1) sort before the rest (0), and within each group rowid keeps insertion
        // order: banks written A, B, C with only C hot come out C, A, B.
        Cursor c = db.rawQuery("SELECT name, code FROM banks ORDER BY hot DESC, rowid", null);
        try {
            while (c.moveToNext()) {
                banks.add(c.getString(0) + "_" + c.getString(1));
            }
        } finally {
            c.close();
        }
        return banks;
    }

    public void updateBanks(int version, ArrayList<String[]> banks, ArrayList<String> hotCodes) {
        db.beginTransaction();
        try {
            db.delete("banks", null, null);
            for (String[] bank : banks) {
                ContentValues cv = new ContentValues();
                cv.put("name", bank[0]);
                cv.put("code", bank[1]);
                cv.put("hot", hotCodes.contains(bank[1]) ? 1 : 0);
                // replace keys on code, so a code listed twice keeps only its last name and hot
                // flag.
                db.replace("banks", null, cv);
            }
            db.delete("version", null, null);
            ContentValues cv = new ContentValues();
            cv.put("v", version);
            db.insert("version", null, cv);
            // Without this mark endTransaction rolls back, so an exception midway leaves the old
            // banks and version in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
