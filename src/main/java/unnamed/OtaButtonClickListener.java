/*
 * On click, opens UserCenterSafeActivity with the tab view's context and leaves the start to the
 * view's doStartIntent, the same route the other tab buttons here take.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.UserCenterSafeActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Opens the safety pages about the agencies. */
public class OtaButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public OtaButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(TabContentCenterView.getViewContext(view), UserCenterSafeActivity.class);
        TabContentCenterView.doStartIntent(view, intent);
    }
}
