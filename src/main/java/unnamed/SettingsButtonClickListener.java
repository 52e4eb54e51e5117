/*
 * Click handler on the account center view. It opens the change password screen when the view
 * reports a login, and the login screen otherwise, in both cases through the view's own intent
 * starter.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.UserCenterChangePasswordActivity;
import com.quavitia.dalritec.plane.UserCenterLoginActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Account settings: change the password, after logging in. */
public class SettingsButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public SettingsButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The login state is read at click time, so a login made after this listener was set is
        // taken into account.
        Class<?> target = TabContentCenterView.isLoggedIn(view) ? UserCenterChangePasswordActivity.class : UserCenterLoginActivity.class;
        TabContentCenterView.doStartIntent(view, new Intent(TabContentCenterView.getViewContext(view), target));
    }
}
