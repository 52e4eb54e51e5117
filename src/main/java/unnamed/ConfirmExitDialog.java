/*
 * Builds one AlertDialog when constructed and reuses it for every show() and dismiss(). The stay
 * choice is the positive button and the leave choice the negative one, and each runs the listener
 * it was given.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Asks before leaving a half-filled form: one button stays, the other leaves. */
public class ConfirmExitDialog {

    private final AlertDialog dialog;

    public ConfirmExitDialog(Context context, String message, String stayText, String leaveText,
            DialogInterface.OnClickListener stayListener, DialogInterface.OnClickListener leaveListener) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(stayText == null ? "继续填写" : stayText, stayListener)
                .setNegativeButton(leaveText == null ? "离开" : leaveText, leaveListener)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
