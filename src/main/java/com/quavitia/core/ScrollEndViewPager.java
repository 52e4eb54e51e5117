/*
 * Watches each touch gesture without changing it. The down event records downX, and each move
 * compares the current x with it. A leftward move while the last page is shown marks the gesture
 * and reports the distance. Up or cancel then reports the end-page drag once, and every event
 * still goes on to ViewPager.
 */
package com.quavitia.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that reports drags past its last page: onScroll with the horizontal distance the
 * pager could not consume, and onScrollEndPage when such a drag is released.
 */
public class ScrollEndViewPager extends ViewPager {

    public interface ScrollEndPageListener {
        void onScroll(int unConsumeXOffset);

        void onScrollEndPage();
    }

    private ScrollEndPageListener scrollEndPageListener;
    private float downX;
    private boolean pastEnd;

    public ScrollEndViewPager(Context context) {
        super(context);
    }

    public ScrollEndViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEndPageListener(ScrollEndPageListener scrollEndPageListener) {
        this.scrollEndPageListener = scrollEndPageListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            // Each gesture starts unmarked, so a new drag has to pass the end again.
            pastEnd = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger is left of where it went down: down at 300 and now at 220
            // gives 80, and the fraction is cut off.
            int offset = (int) (downX - ev.getX());
            // One such move on the last page marks the gesture; there is no minimum distance.
            if (offset > 0 && isOnLastPage()) {
                pastEnd = true;
                if (scrollEndPageListener != null) {
                    scrollEndPageListener.onScroll(offset);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        // Cancel is treated like up, so a cancelled gesture that passed the end still reports
        // onScrollEndPage.
        case MotionEvent.ACTION_CANCEL:
            if (pastEnd && scrollEndPageListener != null) {
                scrollEndPageListener.onScrollEndPage();
            }
            pastEnd = false;
            break;
        }
        // The listener only observes; ViewPager's own handling and its return value are kept.
        return super.onTouchEvent(ev);
    }

    private boolean isOnLastPage() {
        // With no adapter there is no last page, so nothing is reported.
        return getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1;
    }
}
