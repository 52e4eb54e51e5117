package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The wait dialog shown while a query runs: a spinner and a message. With a cancel listener the
 * user may cancel it (back key), which calls the listener; without one it can't be cancelled.
 */
public class LoadingDialog {

    private final ProgressDialog dialog;

    public LoadingDialog(Context context, String message, DialogInterface.OnCancelListener cancelListener) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(cancelListener != null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
    }

    public void show() {
        dialog.show();
    }

    /** Shows the dialog; cancelable says whether the user may cancel it. */
    public void show(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /** Closes the dialog without calling the cancel listener. */
    public void cancel() {
        dialog.setOnCancelListener(null);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
