/*
 * Draws a two-cell indicator strip under the tab buttons, with the left cell shown and the right
 * one hidden at start. showLeft and showRight clear any running animations and, when the wanted
 * cell is not yet visible, start a slide on the other cell with a listener that is given this
 * view. Those listeners and a global-layout listener reach private state through the static
 * accessors.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

import unnamed.SelectorLayoutListener;
import unnamed.SelectorShowLeftAnimationListener;
import unnamed.SelectorShowRightAnimationListener;

public class TabSelectorView extends LinearLayout {
    private Context context;
    private TextView leftIndicator;
    private TextView rightIndicator;

    /**
     * Read and written only through positionOf and setPosition.
     */
    private int position;

    public TabSelectorView(Context context) {
        super(context);
        initViews(context);
    }

    public TabSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    // Accessors used by the listener classes.
    public static int positionOf(TabSelectorView view) {
        return view.position;
    }

    /**
     * Returns the value it stores, so a caller can assign it and use it in one expression.
     */
    public static int setPosition(TabSelectorView view, int position) {
        view.position = position;
        return position;
    }

    public static TextView leftIndicatorOf(TabSelectorView view) {
        return view.leftIndicator;
    }

    public static TextView rightIndicatorOf(TabSelectorView view) {
        return view.rightIndicator;
    }

    private void initViews(Context context) {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);

        // Both cells take the same height from the tab_bar_indicator_height dimension.
        int indicatorHeight = context.getResources().getDimensionPixelSize(
                R.dimen.tab_bar_indicator_height);

        leftIndicator = new TextView(context);
        rightIndicator = new TextView(context);
        leftIndicator.setHeight(indicatorHeight);
        rightIndicator.setHeight(indicatorHeight);

        leftIndicator.setBackgroundResource(R.drawable.tab_bar_indicator);
        rightIndicator.setBackgroundResource(R.drawable.tab_bar_indicator);

        addView(leftIndicator);
        addView(rightIndicator);

        leftIndicator.setVisibility(View.VISIBLE);
        rightIndicator.setVisibility(View.INVISIBLE);
        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new SelectorLayoutListener(this));
    }

    public void showLeft() {
        // Clearing both first stops a half-finished slide before deciding whether to start a new
        // one; if the left cell is already visible, nothing else happens.
        leftIndicator.clearAnimation();
        rightIndicator.clearAnimation();
        if (leftIndicator.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.slide_left_to_center);
            animation
                    .setAnimationListener(new SelectorShowLeftAnimationListener(
                            this));
            // The slide is started on the right cell, not on the left one being revealed;
            // showRight mirrors this on the left cell.
            rightIndicator.startAnimation(animation);
        }
    }

    public void showRight() {
        leftIndicator.clearAnimation();
        rightIndicator.clearAnimation();
        if (rightIndicator.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.slide_right_to_center);
            animation
                    .setAnimationListener(new SelectorShowRightAnimationListener(
                            this));
            leftIndicator.startAnimation(animation);
        }
    }
}
