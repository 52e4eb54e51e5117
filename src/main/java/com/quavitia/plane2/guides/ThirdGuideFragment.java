/*
 * Shows the last guide page: each time it becomes visible, it raises a logo, animates the go
 * button and gives that button a handler that leaves the guide. The click opens the app's main
 * screen through a deep-link URI picked by a SmartBar check, then finishes the guide activity. All
 * views are found through getView(), so showAnimation needs the fragment's view to exist.
 */
package com.quavitia.plane2.guides;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quavitia.plane2.utils.SmartBarUtils;
import com.quavitia.dalritec.plane.R;

public class ThirdGuideFragment extends BaseGuideFragment {
    final long ANIMATION_DURATION = 500;
    final long ANIMATION_OFFSET = 200;

    /**
     * One id, so the go button's animation has an offset of 0.
     */
    private int[] mAnimationViewIds = new int[]{R.id.guide_third_go3};
    View mLayoutLogo1;
    View mGo;


    public ThirdGuideFragment() {
        System.out.println("guide3:ThirdGuideFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("guide3:onCreateView");
        return inflater.inflate(R.layout.fragment_guide_third, container, false);
    }

    @Override
    public void onPause() {
        System.out.println("guide3:onPause");
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("guide3:onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("guide3:onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        System.out.println("guide3:onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        System.out.println("guide3:onViewCreated");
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

    /**
     * Plays nothing on resume; the animation comes only from the visible hint.
     */
    @Override
    public void onResume() {
        System.out.println("guide3:onResume");
        super.onResume();

    }

    @Override
    public void showAnimation() {
        mLayoutLogo1 = getView().findViewById(R.id.guide_third_safe3);
        mGo = getView().findViewById(R.id.guide_third_go3);

        for (int i = 0; i < mAnimationViewIds.length; i++) {
            Animation ac = AnimationUtils.loadAnimation(getActivity(), R.anim.splash_guide_items);
            ac.setDuration(ANIMATION_DURATION);
            ac.setStartOffset(ANIMATION_OFFSET * i);
            getView().findViewById(mAnimationViewIds[i]).startAnimation(ac);

        }
        Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.splash_guide_logo_up);
        mLayoutLogo1.startAnimation(anim1);
        // The go button gets its click listener only here, so it does nothing until the page has
        // been shown once; each call replaces the previous listener.
        mGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // devices with a SmartBar get their own main screen
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(SmartBarUtils.hasSmartBar() ? "kxplane://plane_main_meizu" : "kxplane://plane_main"));
                // The guide activity is finished right after the main screen starts, so going back
                // does not return to the guide.
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    protected int[] getChildViewIds() {
        // Lists three ids, while showAnimation animates only the logo and the go button.
        return new int[]{R.id.guide_third_safe3, R.id.guide_third_txt3, R.id.guide_third_go3};
    }

    @Override
    protected int getRootViewId() {
        return R.id.layout_guide_third;
    }

}
