/*
 * Click handler that launches the flight search history screen through the main activity's own
 * launcher. It uses request code 10867, so the activity can match the result that comes back.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.FlightSearchHistoryActivity;
import com.quavitia.dalritec.plane.MainActivity;

/** Opens the past searches (result 10867). */
public class SearchHistoryClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public SearchHistoryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startInputActivityForResult(new Intent(activity, FlightSearchHistoryActivity.class), 10867);
    }
}
