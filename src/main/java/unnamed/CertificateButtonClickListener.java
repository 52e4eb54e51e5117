/*
 * Click listener that starts the user center's receiver list activity, building the intent from
 * the tab view's context and launching it through the view.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.UserCenterReceiverListActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Opens the receivers of itinerary receipts. */
public class CertificateButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public CertificateButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The intent carries no extras.
        Intent intent = new Intent(TabContentCenterView.getViewContext(view), UserCenterReceiverListActivity.class);
        TabContentCenterView.doStartIntent(view, intent);
    }
}
