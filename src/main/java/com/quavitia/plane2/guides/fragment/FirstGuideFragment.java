package com.quavitia.plane2.guides.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quavitia.dalritec.plane.R;

public class FirstGuideFragment extends BaseGuideFragment{

    /**
     * The flag belongs to each instance, so a new fragment instance plays the animation again on
     * its first onResume().
     */
    private boolean animationPending = true;

    // Inflates the first guide page layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide_first, container, false);
        return rootView;
    }

    @Override
    public void playAnimation() {

        Animation animDown = AnimationUtils.loadAnimation(getActivity(), R.anim.splash_guide_logo_down);
        // Found through getActivity() rather than the root returned by onCreateView, then made visible before it
        // animates.
        View view = getActivity().findViewById(R.id.guide_item_first_bounce);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animDown);
    }

    // Plays the animation only the first time the page comes back
    @Override
    public void onResume() {
        super.onResume();
        if(animationPending) {
            animationPending = false;
            playAnimation();
        }
    }

}
