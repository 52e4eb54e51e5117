package unnamed;

import com.quavitia.dalritec.plane.view.PriceDateView;

/** Scrolls the fare strip so that the chosen day sits in its middle. */
public class ScrollToSelectedTask implements Runnable {

    private final PriceDateView view;

    public ScrollToSelectedTask(PriceDateView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.selectedItem != null) {
            int itemMid = view.selectedItem.getLeft() + view.selectedItem.getWidth() / 2;
            view.smoothScrollTo(Math.max(0, itemMid - PriceDateView.getScrollMidX(view)), 0);
        }
    }
}
