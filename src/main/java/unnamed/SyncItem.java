package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * A record of the user's that the sync service exchanges with the server (account, passenger,
 * contact, order). syncflag: "n" new, "m" changed, "d" deleted locally, "s" in step with the
 * server. Stored in the local database, one table per class type.
 */
public interface SyncItem {
    String getSid();
    String getCid();
    String getSign();
    String getOwner();
    String getSyncflag();
    void setSyncflag(String syncflag);
    /** "A" account, "P" passenger, "C" contact, "O" order. */
    String getClassType();
    ContentValues getContentValues();
    void setCursor(Cursor cursor);
    JSONObject getJSONObject();
    void setJSONObject(JSONObject json);
    /** {"type": class type, "data": the fields the server needs}. */
    JSONObject getSyncJSONObject();
}
