package unnamed;

import android.view.ViewTreeObserver;

import com.quavitia.dalritec.plane.view.PriceDateItemView;
import com.quavitia.dalritec.plane.view.PriceDateView;

/**
 * Once the fare strip is laid out: notes the middle of its width, and each day's middle, so that
 * a chosen day can be scrolled to the centre; then brings the chosen day there.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final PriceDateView view;

    public GlobalLayoutListener(PriceDateView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        int mid = view.getWidth() / 2;
        if (mid <= 0 || mid == PriceDateView.getScrollMidX(view)) {
            return;
        }
        PriceDateView.setScrollMidX(view, mid);
        for (int i = 0; i < PriceDateView.getContainer(view).getChildCount(); i++) {
            PriceDateItemView item = (PriceDateItemView) PriceDateView.getContainer(view).getChildAt(i);
            item.setScrollMidX(item.getLeft() + item.getWidth() / 2);
        }
        view.post(new ScrollToSelectedTask(view));
    }
}
