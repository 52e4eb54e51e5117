/*
 * Listens for the airport-help wait dialog being cancelled. It clears the activity's stored
 * progress dialog and then cancels the pending getAirplaneInfo query.
 */
package unnamed;

import android.content.DialogInterface;

import com.quavitia.dalritec.plane.MainActivity;

/** Cancelling the wait dialog cancels its query (getAirplaneInfo). */
public class AirportHelpLoadingCancelListener implements DialogInterface.OnCancelListener {

    private final MainActivity activity;

    public AirportHelpLoadingCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The stored dialog is cleared first because this one is already cancelled.
        MainActivity.setProgressDialog(activity, null);
        activity.cancelQuery("getAirplaneInfo");
    }
}
