/*
 * Animation listener whose start callback decides what becomes visible as the panel animates in.
 * If the view is loading, it shows the loading layout and starts its progress bar; otherwise, if
 * info is shown, it shows the scroll view. The end and repeat callbacks do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.quavitia.dalritec.plane.view.CommitOrderFlightOtaInfoView;

/** Shows what slides in: the loading strip (spinning) while the price is checked, else the terms. */
public class ShowOtaInfoAnimationListener implements Animation.AnimationListener {

    private final CommitOrderFlightOtaInfoView view;

    public ShowOtaInfoAnimationListener(CommitOrderFlightOtaInfoView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Loading is checked first, so it wins when both flags are set. With neither flag set,
        // nothing is made visible.
        if (CommitOrderFlightOtaInfoView.isLoading(view)) {
            CommitOrderFlightOtaInfoView.getLoadingLayout(view).setVisibility(View.VISIBLE);
            CommitOrderFlightOtaInfoView.getProgressBar(view).start();
        } else if (CommitOrderFlightOtaInfoView.isInfoShown(view)) {
            CommitOrderFlightOtaInfoView.getScrollView(view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
