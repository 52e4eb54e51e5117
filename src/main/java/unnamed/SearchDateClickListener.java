/*
 * Reads the depart and arrive city names from the search view and turns them into codes with
 * CitiesDatabaseHelper. It then starts SclCalendarActivity with those codes, the current
 * year-month-day and show_price set to true.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.SclCalendarActivity;
import com.quavitia.dalritec.plane.view.TabContentSearchView;

/** Opens the price calendar for the search day (result 10868, tag "search_date"). */
public class SearchDateClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public SearchDateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TabContentSearchView searchView = MainActivity.getSearchView(activity);
        CitiesDatabaseHelper cities = CitiesDatabaseHelper.getCitiesDatabaseHelper(activity);
        // The database is opened only around the two name lookups and closed before the calendar
        // starts.
        cities.open();
        String depart = cities.getCodeByName(searchView.getSearchDepart());
        String arrive = cities.getCodeByName(searchView.getSearchArrive());
        cities.close();
        Intent intent = new Intent(activity, SclCalendarActivity.class);
        intent.putExtra("result_tag", "search_date");
        intent.putExtra("show_price", true);
        intent.putExtra("depart", depart);
        intent.putExtra("arrive", arrive);
        intent.putExtra("date", searchView.getSearchDateYearMonthDay());
        activity.startInputActivityForResult(intent, 10868);
    }
}
