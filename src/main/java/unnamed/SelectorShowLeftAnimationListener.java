/*
 * Animation callback for the end of the slide toward the left tab. It clears the right indicator's
 * animation, makes the left indicator visible and the right one invisible, and records position 0
 * in the selector.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.quavitia.dalritec.plane.view.TabSelectorView;

/** When the indicator has slid over, shows it on the left tab and hides the other. */
public class SelectorShowLeftAnimationListener implements Animation.AnimationListener {

    private final TabSelectorView view;

    public SelectorShowLeftAnimationListener(TabSelectorView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Drops any animation still attached to the right indicator before it is hidden.
        TabSelectorView.rightIndicatorOf(view).clearAnimation();
        TabSelectorView.leftIndicatorOf(view).setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the hidden indicator keeps its half of the width and the
        // visible one stays where it is.
        TabSelectorView.rightIndicatorOf(view).setVisibility(View.INVISIBLE);
        // Position 0 stands for the left tab; the matching listener for the right tab sets 1.
        TabSelectorView.setPosition(view, 0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
