/*
 * Moves a banner pager forward one page each time the timer runs, wrapping from the last page to
 * the first. The timer thread only posts the work, so the adapter count and page index are read
 * and changed on the view's own thread.
 */
package unnamed;

import com.quavitia.dalritec.plane.view.BannersView;

/** Every 5 s: turns the banners to the next page, back to the first after the last. */
public class BannerScrollTask extends java.util.TimerTask {

    private final BannersView view;

    public BannerScrollTask(BannersView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.post(new Runnable() {
            @Override
            public void run() {
                int count = BannersView.getAdapter(view).getCount();
                if (count <= 1) {
                    return;
                }
                BannersView.incrementCurrentPage(view);
                // With 3 pages the index goes 0, 1, 2, then 3 is reset to 0.
                if (BannersView.getCurrentPage(view) >= count) {
                    BannersView.setCurrentPage(view, 0);
                }
                BannersView.getViewPager(view).setCurrentItem(BannersView.getCurrentPage(view), true);
            }
        });
    }
}
