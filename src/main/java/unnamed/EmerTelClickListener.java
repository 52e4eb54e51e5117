/*
 * Reads the emergency number from the activity's flight info on each click and passes it to the
 * dialer helper, which does nothing when it is empty.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.FlightDetailActivity;

/** Calls the agency's emergency line. */
public class EmerTelClickListener implements View.OnClickListener {

    private final FlightDetailActivity activity;

    public EmerTelClickListener(FlightDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialPhone.dial(activity, FlightDetailActivity.getFlightInfo(activity).getOtaEmerTel());
    }
}
