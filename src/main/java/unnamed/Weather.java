package unnamed;

import org.json.JSONObject;

/** A day's weather: day, weekday, sky, temperatures. */
public class Weather {
    public String date;
    public String week;
    public String description;
    public String temperature;

    public Weather(JSONObject json) {
        date = json.optString("date");
        week = json.optString("week");
        description = json.optString("des");
        temperature = json.optString("temp");
    }
}
