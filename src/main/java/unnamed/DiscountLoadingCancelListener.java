/*
 * When the user cancels the wait dialog, the activity's stored dialog reference is cleared and the
 * query started under the same name is cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.quavitia.dalritec.plane.MainActivity;

/** Cancelling the wait dialog cancels its query (getFlightWithTuijian). */
public class DiscountLoadingCancelListener implements DialogInterface.OnCancelListener {

    private final MainActivity activity;

    public DiscountLoadingCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MainActivity.setProgressDialog(activity, null);
        activity.cancelQuery("getFlightWithTuijian");
    }
}
