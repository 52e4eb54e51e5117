/*
 * A dialog button handler for the pay result screen whose click only dismisses the dialog it is
 * attached to.
 */
package unnamed;

import android.content.DialogInterface;

import com.quavitia.dalritec.plane.OrderPayResultActivity;

/** Closes the pay result's message. */
public class NetworkBusyListener implements DialogInterface.OnClickListener {

    public NetworkBusyListener(OrderPayResultActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
