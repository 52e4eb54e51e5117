package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.quavitia.dalritec.plane.HelpCityWeatherActivity;

/** Cancelling the wait cancels the weather query; the update button is back. */
public class WeatherLoadCancelListener implements DialogInterface.OnCancelListener {

    private final HelpCityWeatherActivity activity;

    public WeatherLoadCancelListener(HelpCityWeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelQuery("getTrainWeather");
        HelpCityWeatherActivity.getActionButton(activity).setVisibility(View.VISIBLE);
        HelpCityWeatherActivity.getLoadingLayout(activity).setVisibility(View.INVISIBLE);
        HelpCityWeatherActivity.getProgressBar(activity).stop();
    }
}
