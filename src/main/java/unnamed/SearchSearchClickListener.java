package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;

/** Searches the day's flights of the route in the form. */
public class SearchSearchClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public SearchSearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.searchFlights(activity);
    }
}
