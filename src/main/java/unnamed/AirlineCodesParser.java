/*
 * Parses the server's airline code answer off the main thread. Only when its apicode is "10000"
 * does it hand the answer to AirlinesDatabaseHelper, which rewrites the local table if the
 * answer's version is newer.
 */
package unnamed;

import com.quavitia.dalritec.plane.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Takes the server's airline code table into the local one (off the main thread). */
public class AirlineCodesParser implements Runnable {

    private final MainActivity activity;
    private final String result;

    public AirlineCodesParser(MainActivity activity, String result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        JSONObject json;
        // A null result is caught as well as malformed text, so either one ends the run without
        // opening the database.
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            return;
        } catch (NullPointerException e) {
            return;
        }
        if (!"10000".equals(json.optString("apicode"))) {
            return;
        }
        AirlinesDatabaseHelper db = AirlinesDatabaseHelper.getAirlinesDatabaseHelper(activity);
        // The helper is opened before the update and closed after it.
        db.open();
        db.updateAirlines(json);
        db.close();
    }
}
