/*
 * Picks the target by the tab view's login state, MessageCenterActivity when isLoggedIn is true
 * and UserCenterLoginActivity otherwise, and starts it with the view's context through
 * doStartIntent.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.MessageCenterActivity;
import com.quavitia.dalritec.plane.UserCenterLoginActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Logged out: opens login; logged in: opens the user's messages. */
public class LoginButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public LoginButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Class<?> target = TabContentCenterView.isLoggedIn(view) ? MessageCenterActivity.class : UserCenterLoginActivity.class;
        TabContentCenterView.doStartIntent(view, new Intent(TabContentCenterView.getViewContext(view), target));
    }
}
