/*
 * Animation callback for the end of the slide toward the right tab. It clears the left indicator's
 * animation, makes the right indicator visible and the left one invisible, and records position 1
 * in the selector.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.quavitia.dalritec.plane.view.TabSelectorView;

/** When the indicator has slid over, shows it on the right tab and hides the other. */
public class SelectorShowRightAnimationListener implements Animation.AnimationListener {

    private final TabSelectorView view;

    public SelectorShowRightAnimationListener(TabSelectorView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Drops any animation still attached to the left indicator before it is hidden.
        TabSelectorView.leftIndicatorOf(view).clearAnimation();
        TabSelectorView.rightIndicatorOf(view).setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the hidden indicator keeps its half of the width and the
        // visible one stays where it is.
        TabSelectorView.leftIndicatorOf(view).setVisibility(View.INVISIBLE);
        // Position 1 stands for the right tab; the matching listener for the left tab sets 0.
        TabSelectorView.setPosition(view, 1);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
