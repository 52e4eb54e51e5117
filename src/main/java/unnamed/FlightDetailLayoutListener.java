package unnamed;

import android.view.ViewTreeObserver;

import com.quavitia.dalritec.plane.view.CommitOrderFlightOtaInfoView;

/** Notes the terms panel's size once it is laid out with its new texts. */
public class FlightDetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final CommitOrderFlightOtaInfoView view;

    public FlightDetailLayoutListener(CommitOrderFlightOtaInfoView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        CommitOrderFlightOtaInfoView.setViewWidth(view, view.getWidth());
        CommitOrderFlightOtaInfoView.setViewHeight(view, view.getHeight());
    }
}
