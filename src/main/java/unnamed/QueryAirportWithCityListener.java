package unnamed;

import com.quavitia.dalritec.plane.MainActivity;

/** Once the phone's city is known: asks the server for its airport. */
public class QueryAirportWithCityListener implements Runnable {

    private final MainActivity activity;

    public QueryAirportWithCityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.queryAirportWithCity(activity);
    }
}
