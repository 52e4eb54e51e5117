/*
 * Runnable that parses a server response and, when its apicode is "10000", hands it to the cities
 * helper, which replaces the local city table only if the version is newer. Input that is null or
 * can't be parsed ends the run quietly.
 */
package unnamed;

import com.quavitia.dalritec.plane.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Takes the server's city code table into the local one (off the main thread). */
public class CityCodesParser implements Runnable {

    private final MainActivity activity;
    private final String result;

    public CityCodesParser(MainActivity activity, String result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        JSONObject json;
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
        CitiesDatabaseHelper db = CitiesDatabaseHelper.getCitiesDatabaseHelper(activity);
        db.open();
        db.updateCities(json);
        // close() also releases the helper's database handle.
        db.close();
    }
}
