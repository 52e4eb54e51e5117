/*
 * Handles messages on the main looper, so a background thread can post one and the view is touched
 * only on the UI thread. Any message cancels and clears the loading dialog, then redraws the
 * account.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Shows the account again on the view's thread once a refresh is done. */
public class AccountHandler extends Handler {

    private final TabContentCenterView view;

    public AccountHandler(TabContentCenterView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        LoadingDialog dialog = TabContentCenterView.getLoadingDialog(view);
        if (dialog != null) {
            dialog.cancel();
            TabContentCenterView.setLoadingDialog(view, null);
        }
        view.updateAccountView();
    }
}
