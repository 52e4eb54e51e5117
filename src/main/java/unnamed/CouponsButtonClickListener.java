package unnamed;

import android.content.Intent;
import android.view.View;

import com.quavitia.dalritec.plane.MessageCenterActivity;
import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Opens the messages (coupons come as messages). */
public class CouponsButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public CouponsButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(TabContentCenterView.getViewContext(view), MessageCenterActivity.class);
        TabContentCenterView.doStartIntent(view, intent);
    }
}
