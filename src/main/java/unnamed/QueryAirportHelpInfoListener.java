package unnamed;

import com.quavitia.dalritec.plane.MainActivity;

/** Refreshes the shown airport's help when it has expired. */
public class QueryAirportHelpInfoListener implements Runnable {

    private final MainActivity activity;

    public QueryAirportHelpInfoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.refreshAirportHelpInfo(activity);
    }
}
