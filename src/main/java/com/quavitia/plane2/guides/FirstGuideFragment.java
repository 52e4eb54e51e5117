/*
 * Shows the first guide page and animates its two items one after the other. One flag arms the
 * animation: whichever of onResume or a visible-hint call comes first only sets the flag, and each
 * later call plays the animation. This keeps the first call, which can come before the page has a
 * view, away from getView().
 */
package com.quavitia.plane2.guides;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quavitia.dalritec.plane.R;

public class FirstGuideFragment extends BaseGuideFragment {
    final long ANIMATION_DURATION = 500;
    final long ANIMATION_OFFSET = 200;

    private boolean isAnimReady = false;

    // guide item
    private int[] mAnimationViewIds = new int[]{R.id.guide_item_right, R.id.guide_item_left};

    public FirstGuideFragment() {
        System.out.println("guide1:FirstGuideFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("guide1:onCreateView");
        return inflater.inflate(R.layout.fragment_guide_first, container, false);
    }

    @Override
    public void onPause() {
        System.out.println("guide1:onPause");
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("guide1:onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("guide1:onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        System.out.println("guide1:onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        System.out.println("guide1:onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return super.getLayoutInflater(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        System.out.println("guide1:onResume");
        super.onResume();
        // On the first resume the flag is still false, so nothing plays; the flag is set only
        // after the call.
        showAnimation();
        isAnimReady = true;
    }


    /**
     * Handles the hint itself without calling the base or Fragment version; a false hint changes
     * nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        System.out.println("guide1:setUserVisibleHint:" + isVisibleToUser);
        if (isVisibleToUser) {
            showAnimation();
            isAnimReady = true;
        }
    }

    @Override
    protected void showAnimation() {

        if (isAnimReady) {
            // Two ids give offsets of 0 and 200 ms, so the right item starts first and the left
            // one 200 ms later, each running for 500 ms.
            for (int i = 0; i < mAnimationViewIds.length; i++) {
                Animation ac = AnimationUtils.loadAnimation(getActivity(), R.anim.splash_guide_items);
                ac.setDuration(ANIMATION_DURATION);
                ac.setStartOffset(ANIMATION_OFFSET * i);
                getView().findViewById(mAnimationViewIds[i]).startAnimation(ac);
            }
        }
    }

    @Override
    protected int[] getChildViewIds() {
        // Lists three ids, one more than showAnimation animates.
        return new int[]{R.id.guide_item_right, R.id.guide_item_left, R.id.guide_item_txt1};
    }

    @Override
    protected boolean isAnimReady() {
        return isAnimReady;
    }

    /**
     * Passing false makes showAnimation do nothing until onResume or a visible hint sets the flag
     * again.
     */
    protected void setAnimReady(boolean isAnimReady) {
        this.isAnimReady = isAnimReady;
    }


    @Override
    protected int getRootViewId() {
        return R.id.layout_guide_first;
    }
}
