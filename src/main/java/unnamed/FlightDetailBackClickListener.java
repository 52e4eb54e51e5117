/*
 * Closes the flight detail screen on click, returning to whatever screen lies below it in the
 * task.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.FlightDetailActivity;

public class FlightDetailBackClickListener implements View.OnClickListener {

    private final FlightDetailActivity activity;

    public FlightDetailBackClickListener(FlightDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
