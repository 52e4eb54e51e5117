/*
 * An animation listener that hides the detail view's mask once the fade-out ends. INVISIBLE keeps
 * the mask's place in the layout, unlike GONE.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.quavitia.dalritec.plane.view.CommitOrderFlightOtaDetailView;

/** The mask is gone once faded out. */
public class MaskHideAnimationListener implements Animation.AnimationListener {

    private final CommitOrderFlightOtaDetailView view;

    public MaskHideAnimationListener(CommitOrderFlightOtaDetailView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hiding at the end and not the start keeps the mask visible while it fades.
        CommitOrderFlightOtaDetailView.getMaskView(view).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
