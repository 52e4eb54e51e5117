/*
 * Click handler on the account center view. At click time it picks the followed flight list when
 * the view reports a login, and the login screen otherwise, then starts it through the view's own
 * intent starter.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.FollowedFlightListActivity;
import com.quavitia.dalritec.plane.UserCenterLoginActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Opens the followed flights (an account's: logged out, the login first). */
public class TripButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public TripButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Only the target class depends on the login state; no extras are passed to either screen.
        Intent intent = new Intent(TabContentCenterView.getViewContext(view),
                TabContentCenterView.isLoggedIn(view) ? FollowedFlightListActivity.class : UserCenterLoginActivity.class);
        TabContentCenterView.doStartIntent(view, intent);
    }
}
