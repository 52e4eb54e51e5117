/*
 * Back button handler for the city weather help screen; finishing the activity returns to the
 * screen below it.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.HelpCityWeatherActivity;

public class HelpCityWeatherBackListener implements View.OnClickListener {

    private final HelpCityWeatherActivity activity;

    public HelpCityWeatherBackListener(HelpCityWeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
