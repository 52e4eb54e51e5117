/*
 * Back button handler for the search history screen; finishing the activity returns to the screen
 * below it.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.FlightSearchHistoryActivity;

public class HistoryBackClickListener implements View.OnClickListener {

    private final FlightSearchHistoryActivity activity;

    public HistoryBackClickListener(FlightSearchHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
