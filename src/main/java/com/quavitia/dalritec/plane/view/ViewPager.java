/*
 * Extends the support pager by installing one internal page-change listener that forwards every
 * callback to an optional PageChangeListener and, when scrolling turns idle, reports the current
 * page to an optional ScrollEndPageListener.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.PageChangeListener;
import unnamed.ScrollEndPageListener;

/**
 * The support pager that also tells when a scroll has come to rest, with the page it rests on.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    private ScrollEndPageListener scrollEndPageListener;
    private PageChangeListener pageChangeListener;

    public ViewPager(Context context) {
        super(context);
        init();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This goes through super because this class's own setOnPageChangeListener only stores the
        // outside listener; calling the inherited setter with a support listener would replace
        // this one and stop both forwards.
        super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
                // Runs after the outside listener has seen the state change; at idle,
                // getCurrentItem is the page the scroll came to rest on.
                if (state == SCROLL_STATE_IDLE && scrollEndPageListener != null) {
                    scrollEndPageListener.onScrollEndPage(getCurrentItem());
                }
            }
        });
    }

    /**
     * Overloads the inherited setter by parameter type and only stores the listener, which may be
     * null to stop forwarding.
     */
    public void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setScrollEndPageListener(ScrollEndPageListener listener) {
        scrollEndPageListener = listener;
    }
}
