package unnamed;

import com.quavitia.dalritec.plane.MainActivity;

/**
 * At start: tells the server the app started, brings the code tables up to date, asks for the
 * Alipay account when the app was opened from Alipay, and fetches the located city's airport.
 */
public class StartupTask implements Runnable {

    private final MainActivity activity;

    public StartupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.queryAppStart(activity);
                MainActivity.queryCityCodes(activity);
                MainActivity.queryAirlineCodes(activity);
                MainActivity.queryAirportCodes(activity);
                MainActivity.queryAlipayAccountInfo(activity);
            }
        });
    }
}
