/*
 * Tapping a row of the search history passes the adapter's entry at that position to
 * FlightSearchHistoryActivity.returnHistory.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.quavitia.dalritec.plane.FlightSearchHistoryActivity;

/** A tapped past search goes back to the search form. */
public class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    private final FlightSearchHistoryActivity activity;

    public HistoryItemClickListener(FlightSearchHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is fetched at click time, so the entry comes from the list as it is now.
        FlightSearchHistoryActivity.returnHistory(activity,
                FlightSearchHistoryActivity.getHistoryAdapter(activity).getItem(position));
    }
}
