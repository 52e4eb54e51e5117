/*
 * Click handler that starts the calendar screen for the status tab's day through the main
 * activity's launcher. It passes the date currently on the status view and a flag that turns fare
 * display off.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.SclCalendarActivity;

/** Opens the calendar, without fares, for the flight status day (result 10868, tag "status_date"). */
public class StatusDateClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public StatusDateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SclCalendarActivity.class);
        intent.putExtra("result_tag", "status_date");
        intent.putExtra("show_price", false);
        // Read at click time from the status view, so the calendar receives the day currently
        // chosen there.
        intent.putExtra("date", MainActivity.getStatusView(activity).getSearchDateYearMonthDay());
        // Request code 10868 is this screen's own, unlike the 10869 shared by the city pickers.
        activity.startInputActivityForResult(intent, 10868);
    }
}
