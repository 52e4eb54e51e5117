/*
 * Opens AboutQuavitiaActivity when the view it was built with is clicked.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.AboutQuavitiaActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Opens the about page. */
public class AboutButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public AboutButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The context comes from the stored TabContentCenterView, not from the clicked view v, and
        // the start goes through that class's helper.
        Intent intent = new Intent(TabContentCenterView.getViewContext(view), AboutQuavitiaActivity.class);
        TabContentCenterView.doStartIntent(view, intent);
    }
}
