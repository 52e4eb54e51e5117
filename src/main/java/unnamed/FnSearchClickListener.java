/*
 * Looks up a flight's status from the status tab's number and date. An empty number shows a short
 * notice and sends nothing; otherwise a wait dialog is shown and the query is started.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.view.TabContentStatusView;

/** Looks up a flight's status by its number and day (getflightstatuswithfn). */
public class FnSearchClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public FnSearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TabContentStatusView statusView = MainActivity.getStatusView(activity);
        String fn = statusView.getFn();
        if (AppUtils.isEmpty(fn)) {
            android.widget.Toast.makeText(activity, "请输入航班号", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        MainActivity.showFlightStatusLoading(activity, "getflightstatuswithfn");
        // The same action name goes to the wait dialog and to the query, and the number and date
        // fill the two placeholders in order.
        activity.startQuery("getflightstatuswithfn", "fn=?&date=?", new String[] {fn, statusView.getDate()});
    }
}
