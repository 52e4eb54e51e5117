/*
 * On click, dials the number given by getOtaTel of the activity's current FlightInfo, through
 * DialPhone.
 */
package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.FlightDetailActivity;

/** Calls the agency's service line. */
public class OtaTelClickListener implements View.OnClickListener {

    private final FlightDetailActivity activity;

    public OtaTelClickListener(FlightDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialPhone.dial(activity, FlightDetailActivity.getFlightInfo(activity).getOtaTel());
    }
}
