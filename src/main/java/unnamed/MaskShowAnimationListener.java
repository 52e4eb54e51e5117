/*
 * An animation listener that makes the detail view's mask visible when the fade-in begins; it does
 * nothing at the end or on a repeat.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.quavitia.dalritec.plane.view.CommitOrderFlightOtaDetailView;

/** The dark mask behind the agency's terms shows as it fades in. */
public class MaskShowAnimationListener implements Animation.AnimationListener {

    private final CommitOrderFlightOtaDetailView view;

    public MaskShowAnimationListener(CommitOrderFlightOtaDetailView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The mask must be visible at the start, or the fade-in would run on a view that cannot be
        // seen.
        CommitOrderFlightOtaDetailView.getMaskView(view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
