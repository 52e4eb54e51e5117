/*
 * On click, opens UserCenterOrderListActivity with the tab view's context and leaves the start to
 * the view's doStartIntent, the same route the other tab buttons here take.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.UserCenterOrderListActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Opens the orders on the phone. */
public class OrderButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public OrderButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(TabContentCenterView.getViewContext(view), UserCenterOrderListActivity.class);
        TabContentCenterView.doStartIntent(view, intent);
    }
}
