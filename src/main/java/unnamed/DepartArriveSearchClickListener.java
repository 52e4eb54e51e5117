/*
 * Reads the departure and arrival city names and the date from the status tab, turns the names
 * into codes through the cities database, shows the loading state and starts the query with the
 * codes and date.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.view.TabContentStatusView;

/** Looks up the statuses of a route's flights of a day (getflightstatuswithda). */
public class DepartArriveSearchClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public DepartArriveSearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TabContentStatusView statusView = MainActivity.getStatusView(activity);
        CitiesDatabaseHelper cities = CitiesDatabaseHelper.getCitiesDatabaseHelper(activity);
        cities.open();
        String depart = cities.getCodeByName(statusView.getDepart());
        String arrive = cities.getCodeByName(statusView.getArrive());
        // The database is opened only for the two lookups and closed before the query starts.
        cities.close();
        MainActivity.showFlightStatusLoading(activity, "getflightstatuswithda");
        activity.startQuery("getflightstatuswithda", "depart=?&arrive=?&date=?",
                new String[] {depart, arrive, statusView.getDate()});
    }
}
