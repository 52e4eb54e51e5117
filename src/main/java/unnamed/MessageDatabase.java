/*
 * Keeps the ids of read messages in a one-table SQLite database. getInstance builds a new object
 * and helper on each call, open must come before either query or db is still null, and close
 * releases the helper's connection and clears db.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The ids of the pushed messages already read. */
public class MessageDatabase {

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    private MessageDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, "dalritec_messages.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // id is the primary key, so each message id is stored at most once.
                db.execSQL("CREATE TABLE readed (id TEXT PRIMARY KEY)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static MessageDatabase getInstance(Context context) {
        return new MessageDatabase(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        db = null;
    }

    public List<String> getAllReadedMessageIds() {
        ArrayList<String> ids = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT id FROM readed", null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    public void addReadedMessageId(String id) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        // replace rather than insert, so marking an id that is already read rewrites its row
        // instead of failing on the key.
        db.replace("readed", null, cv);
    }
}
