/*
 * Click listener that asks the weather activity to run its weather query again through the
 * activity's static trigger method.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.HelpCityWeatherActivity;

/** Fetches the weather again. */
public class CityWeatherRefreshListener implements View.OnClickListener {

    private final HelpCityWeatherActivity activity;

    public CityWeatherRefreshListener(HelpCityWeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HelpCityWeatherActivity.triggerQueryWeather(activity);
    }
}
