package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.view.TabContentCenterView;

/** Complaints go to the service line: offers to call it. */
public class ComplainButtonClickListener implements View.OnClickListener {

    private final TabContentCenterView view;

    public ComplainButtonClickListener(TabContentCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        AppUtils.showCustomerCallDlg(TabContentCenterView.getViewContext(view), null);
    }
}
