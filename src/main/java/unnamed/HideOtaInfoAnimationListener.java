/*
 * Runs when the order form's agency info has slid away: it makes the scroll and loading layers
 * invisible, stops the progress indicator, then runs the optional callback.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.quavitia.dalritec.plane.view.CommitOrderFlightOtaInfoView;

/** Once slid away both layers hide and the spinner stops; then what waited for it runs. */
public class HideOtaInfoAnimationListener implements Animation.AnimationListener {

    private final CommitOrderFlightOtaInfoView view;
    private final Runnable end;

    public HideOtaInfoAnimationListener(CommitOrderFlightOtaInfoView view, Runnable end) {
        this.view = view;
        this.end = end;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps both layers' space in the layout, unlike GONE.
        CommitOrderFlightOtaInfoView.getScrollView(view).setVisibility(View.INVISIBLE);
        CommitOrderFlightOtaInfoView.getLoadingLayout(view).setVisibility(View.INVISIBLE);
        CommitOrderFlightOtaInfoView.getProgressBar(view).stop();
        // The callback runs only after the views are hidden; a null callback means nothing more
        // happens.
        if (end != null) {
            end.run();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
