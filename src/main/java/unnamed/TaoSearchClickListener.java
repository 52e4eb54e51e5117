/*
 * Click handler that turns the bargain form's two city names into codes through the cities
 * database. It then shows the bargain loading state and starts the getFlightWithTuijian query with
 * the depart and arrive codes.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.view.TabContentSearchView;

/** Searches the route's bargain fares of the next three months (getFlightWithTuijian). */
public class TaoSearchClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public TaoSearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TabContentSearchView searchView = MainActivity.getSearchView(activity);
        CitiesDatabaseHelper cities = CitiesDatabaseHelper.getCitiesDatabaseHelper(activity);
        // The helper is opened only for the two lookups and is closed before the query starts.
        cities.open();
        String depart = cities.getCodeByName(searchView.getTaoDepart());
        String arrive = cities.getCodeByName(searchView.getTaoArrive());
        cities.close();
        MainActivity.showDiscountLoading(activity);
        // The loading state is shown before the query starts, and the two codes fill the two
        // placeholders in order, depart first.
        activity.startQuery("getFlightWithTuijian", "depart=?&arrive=?", new String[] {depart, arrive});
    }
}
