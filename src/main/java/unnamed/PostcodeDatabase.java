/*
 * Gives read-only lookups into a bundled SQLite file. The first open() copies the asset into the
 * app's files directory and then opens that copy. Each query goes through column(), which returns
 * the non-empty values of the first result column. Call open() before any lookup; until it
 * succeeds, and again after close(), every lookup returns an empty list or "".
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * China's provinces (sheng), cities (shi) and counties (xian) with their postcodes: the bundled
 * postal_code_v3.1.db (table postal_code), copied from the assets on first use.
 */
public class PostcodeDatabase {

    /**
     * The same name is used for the asset and for its copy in the files directory.
     */
    private static final String NAME = "postal_code_v3.1.db";

    private final Context context;
    /**
     * Null until open() succeeds and again after close(); column() checks it before each query.
     */
    private SQLiteDatabase db;

    public PostcodeDatabase(Context context) {
        this.context = context;
    }

    public void open() {
        File file = new File(context.getFilesDir(), NAME);
        // The copy is made only once, so later opens reuse the existing file even if the asset has
        // changed under the same name.
        if (!file.exists()) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = context.getAssets().open(NAME);
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) {
                }
                // The partial file is deleted so the next open() copies again instead of opening a
                // truncated database; db stays null here.
                file.delete();
                return;
            }
        }
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private List<String> column(String sql, String[] args) {
        ArrayList<String> list = new ArrayList<String>();
        if (db == null) {
            return list;
        }
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // Values that AppUtils.isEmpty rejects are skipped, so rows with a blank column
                // add nothing to the list.
                if (!AppUtils.isEmpty(c.getString(0))) {
                    list.add(c.getString(0));
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<String> getAllSheng() {
        // GROUP BY removes duplicate names, and ORDER BY MIN(rowid) places each name where its
        // first row sits in the table, so the order follows the file rather than the alphabet.
        return column("SELECT sheng FROM postal_code GROUP BY sheng ORDER BY MIN(rowid)", null);
    }

    public List<String> getAllShiBySheng(String sheng) {
        return column("SELECT shi FROM postal_code WHERE sheng=? GROUP BY shi ORDER BY MIN(rowid)", new String[] {sheng});
    }

    public List<String> getAllXianByShengAndShi(String sheng, String shi) {
        return column("SELECT xian FROM postal_code WHERE sheng=? AND shi=? GROUP BY xian ORDER BY MIN(rowid)",
                new String[] {sheng, shi});
    }

    /** The postcode of the county (of the city when the county is not known), "" when none. */
    public String getCodeByShengShiXian(String sheng, String shi, String xian) {
        // Example: an address with xian "" matches no county row, so the second query returns the
        // first code of any row with that sheng and shi.
        List<String> codes = column("SELECT code FROM postal_code WHERE sheng=? AND shi=? AND xian=? LIMIT 1",
                new String[] {sheng, shi, xian});
        if (codes.isEmpty()) {
            codes = column("SELECT code FROM postal_code WHERE sheng=? AND shi=? LIMIT 1", new String[] {sheng, shi});
        }
        return codes.isEmpty() ? "" : codes.get(0);
    }
}
