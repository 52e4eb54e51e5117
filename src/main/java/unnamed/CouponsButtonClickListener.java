/*
 * Picks the screen to open at click time from the login state of the given center view, then lets
 * that view start it; the intent is built on the view's own context.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.MessageCenterActivity;
import com.quavitia.dalritec.plane.UserCenterLoginActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Opens the account's messages (coupons come as messages; logged out, the login first). */
public class CouponsButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public CouponsButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Login state is read on each click, so logging in or out between clicks changes the
        // target.
        Intent intent = new Intent(TabContentCenterView.getViewContext(view),
                TabContentCenterView.isLoggedIn(view) ? MessageCenterActivity.class : UserCenterLoginActivity.class);
        TabContentCenterView.doStartIntent(view, intent);
    }
}
