/*
 * Global layout callback that gives the selector's left and right indicators half of the
 * selector's width each. It keeps the left indicator's current height, or uses wrap content when
 * that indicator has no layout params yet.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.quavitia.dalritec.plane.view.TabSelectorView;

/** Sizes the two indicators to half the selector's width each, once it is laid out. */
public class SelectorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final TabSelectorView view;

    public SelectorLayoutListener(TabSelectorView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Integer division drops any remainder: a width of 721 gives each indicator 360.
        int half = view.getWidth() / 2;
        // Skips layouts that happen before the view has a width, and layouts where the indicator
        // already has the half width. New layout params cause another layout pass, and this check
        // stops the callback from repeating.
        if (half <= 0 || TabSelectorView.leftIndicatorOf(view).getWidth() == half) {
            return;
        }
        int height = TabSelectorView.leftIndicatorOf(view).getLayoutParams() != null
                ? TabSelectorView.leftIndicatorOf(view).getLayoutParams().height
                : LinearLayout.LayoutParams.WRAP_CONTENT;
        TabSelectorView.leftIndicatorOf(view).setLayoutParams(new LinearLayout.LayoutParams(half, height));
        TabSelectorView.rightIndicatorOf(view).setLayoutParams(new LinearLayout.LayoutParams(half, height));
    }
}
