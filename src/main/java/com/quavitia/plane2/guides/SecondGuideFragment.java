/*
 * Shows the second guide page and drops in two logos one after the other whenever the page becomes
 * visible. showAnimation runs from the base class's visible-hint handler. It hides the second logo
 * and starts the first logo's drop, and a listener on that animation shows and drops the second
 * logo when the first drop ends. onResume plays nothing here.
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

public class SecondGuideFragment extends BaseGuideFragment {
    final long ANIMATION_DURATION = 500;
    final long ANIMATION_OFFSET = 200;

    /**
     * Empty, so the loop in showAnimation never runs.
     */
    private int[] mAnimationViewIds = new int[]{};
    View mLayoutLogo1, mLayoutLogo2;

    public SecondGuideFragment() {
        System.out.println("guide2:SecondGuideFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("guide2:onCreateView");
        return inflater.inflate(R.layout.fragment_guide_second, container, false);
    }

    @Override
    public void onPause() {
        System.out.println("guide2:onPause");
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("guide2:onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("guide2:onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        System.out.println("guide2:onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        System.out.println("guide2:onViewCreated");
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
        System.out.println("guide2:onResume");
        super.onResume();

    }

    /**
     * Public here, and has no readiness flag, so every visible hint replays both drops.
     */
    @Override
    public void showAnimation() {

        for (int i = 0; i < mAnimationViewIds.length; i++) {
            Animation ac = AnimationUtils.loadAnimation(getActivity(), R.anim.splash_guide_items);
            ac.setDuration(ANIMATION_DURATION);
            ac.setStartOffset(ANIMATION_OFFSET * i);
            getActivity().findViewById(mAnimationViewIds[i]).startAnimation(ac);
        }
        // Found through the activity, so the page's view must already be attached when this runs;
        // the fields are set again on each call, and the end listener reads mLayoutLogo2 when it
        // fires.
        mLayoutLogo1 = getActivity().findViewById(R.id.guide_second_alter2);
        mLayoutLogo2 = getActivity().findViewById(R.id.guide_second_bounce2);

        // the second logo drops in once the first one has finished
        Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.splash_guide_logo_down);
        assert (anim1 != null);
        anim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second logo gets its own animation instance, loaded from the same drop
                // resource.
                Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.splash_guide_logo_down);
                mLayoutLogo2.setVisibility(View.VISIBLE);
                mLayoutLogo2.startAnimation(anim2);
            }
        });
        // The second logo is hidden again, so on a replay it waits until the first logo has dropped.
        mLayoutLogo2.setVisibility(View.INVISIBLE);
        mLayoutLogo1.setVisibility(View.VISIBLE);
        mLayoutLogo1.startAnimation(anim1);

    }

    @Override
    protected int[] getChildViewIds() {
        // Lists both logos and a text view; only the logos are animated.
        return new int[]{R.id.guide_second_alter2, R.id.guide_second_bounce2, R.id.guide_second_txt2};
    }

    @Override
    protected int getRootViewId() {
        return R.id.layout_guide_second;
    }
}
