/*
 * Base for the guide pages: each page supplies its view ids and an animation, and a hint that the
 * page is now visible starts that animation before the hint is passed to Fragment.
 */
package com.quavitia.plane2.guides;

import android.support.v4.app.Fragment;

public abstract class BaseGuideFragment extends Fragment {
    protected abstract int[] getChildViewIds();

    protected abstract int getRootViewId();

    protected abstract void showAnimation();

    protected boolean isAnimReady() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        System.out.println("guide1:setUserVisibleHint:" + isVisibleToUser);
        if (isVisibleToUser) {
            showAnimation();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }
}
