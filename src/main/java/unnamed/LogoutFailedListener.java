/*
 * A dialog button handler on the home screen; its click only dismisses the dialog it is attached
 * to and does nothing else.
 */
package unnamed;

import android.content.DialogInterface;

import com.quavitia.dalritec.plane.MainActivity;

/** Closes the home screen's alert. */
public class LogoutFailedListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public LogoutFailedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
