package unnamed;

import android.content.DialogInterface;

import com.quavitia.dalritec.plane.MainActivity;

/** Cancelling the wait dialog cancels the status query it waits for (by number or by route). */
public class FlightStatusLoadingCancelListener implements DialogInterface.OnCancelListener {

    private final MainActivity activity;
    private final String action;

    public FlightStatusLoadingCancelListener(MainActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MainActivity.setProgressDialog(activity, null);
        activity.cancelQuery(action);
    }
}
