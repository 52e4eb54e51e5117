package unnamed;

import android.view.View;

import com.quavitia.dalritec.plane.view.CommitOrderFlightOtaDetailView;

/** Once the terms slid away the overlay hides; then what waited for it runs. */
public class OtaInfoHiddenCallback implements Runnable {

    private final CommitOrderFlightOtaDetailView view;
    private final Runnable complete;

    public OtaInfoHiddenCallback(CommitOrderFlightOtaDetailView view, Runnable complete) {
        this.view = view;
        this.complete = complete;
    }

    @Override
    public void run() {
        view.setVisibility(View.INVISIBLE);
        if (complete != null) {
            complete.run();
        }
    }
}
