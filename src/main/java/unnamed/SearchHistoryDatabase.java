/*
 * Keeps a local SQLite table of searched routes, each a depart, arrive and date text, with an
 * autoincrement id that orders rows by insertion. Call open before any other method and close
 * afterwards, because every query goes through the db field, which is null before open and after
 * close. Each write first deletes rows of the same route, then inserts the new one, then trims the
 * table to the highest ids. Reading in descending id order therefore lists the latest routes
 * first, each only once.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** The past flight searches, newest first; a route searched again moves to the top. */
public class SearchHistoryDatabase {

    /**
     * Upper bound on stored rows, enforced by the trim at the end of updateSearchHistory.
     */
    private static final int MAX = 20;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public SearchHistoryDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, "dalritec_search_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is first created; the id column supplies the
                // insertion order used for sorting and trimming.
                db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, depart TEXT, arrive TEXT, date TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        // The first call creates the file and the table through the helper's onCreate.
        db = helper.getWritableDatabase();
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public boolean hasSearchHistory() {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM history", null);
        try {
            // An empty table, or a cursor with no row, gives false.
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public void updateSearchHistory(SearchHistory history) {
        // Removing the route's earlier rows before inserting gives the route a new, higher id, so
        // it moves to the top instead of being listed twice. Example: routes A, B and C are stored
        // with ids 1, 2 and 3. Searching A again deletes id 1 and inserts id 4, so the list reads
        // back as A, C, B.
        db.delete("history", "depart=? AND arrive=?", new String[] {history.getDepart(), history.getArrive()});
        ContentValues cv = new ContentValues();
        cv.put("depart", history.getDepart());
        cv.put("arrive", history.getArrive());
        cv.put("date", history.getDate());
        db.insert("history", null, cv);
        // Keeps only the MAX newest ids. With 21 rows, the row with the smallest id is dropped.
        db.execSQL("DELETE FROM history WHERE id NOT IN (SELECT id FROM history ORDER BY id DESC LIMIT ?)",
                new Object[] {MAX});
    }

    public ArrayList<SearchHistory> getAllSearchHistory() {
        ArrayList<SearchHistory> list = new ArrayList<SearchHistory>();
        Cursor c = db.query("history", new String[] {"depart", "arrive", "date"}, null, null, null, null, "id DESC");
        try {
            while (c.moveToNext()) {
                SearchHistory h = new SearchHistory();
                h.setDepart(c.getString(0));
                h.setArrive(c.getString(1));
                h.setDate(c.getString(2));
                list.add(h);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void deleteSearchHistory(SearchHistory history) {
        // Matches on the route only, so every row for that depart and arrive pair is removed,
        // whatever its date.
        db.delete("history", "depart=? AND arrive=?", new String[] {history.getDepart(), history.getArrive()});
    }
}
