package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;

/** Answer of getTrainWeather: {"apicode", "data": [{"date", "week", "des", "temp"}...]}. */
public class WeatherResponse extends ApiResult {

    private final ArrayList<Weather> weathers = new ArrayList<Weather>();

    public WeatherResponse(String result) {
        super(result);
        JSONArray array = getDataArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                weathers.add(new Weather(array.optJSONObject(i)));
            }
        }
    }

    public ArrayList<Weather> getWeathers() {
        return weathers;
    }
}
