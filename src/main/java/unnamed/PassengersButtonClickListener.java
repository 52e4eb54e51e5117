/*
 * On click, opens UserCenterPassengerListActivity with the tab view's context and leaves the start
 * to the view's doStartIntent, the same route the other tab buttons here take.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.UserCenterPassengerListActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Opens the user's passengers. */
public class PassengersButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public PassengersButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(TabContentCenterView.getViewContext(view), UserCenterPassengerListActivity.class);
        TabContentCenterView.doStartIntent(view, intent);
    }
}
