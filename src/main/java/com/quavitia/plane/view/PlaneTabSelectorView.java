/*
 * Shows a two-position highlight as two TextViews in a row, with one visible at rest: the left one
 * at start. After the first layout each tab gets half of the view's width. moveToLeft and
 * moveToRight play a loaded animation on the tab that is visible, hide it as the animation starts
 * and show the other tab when it ends. The context kept at construction is what loads those
 * animations.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

public class PlaneTabSelectorView extends LinearLayout {

    private Context context;
    private TextView leftTab;
    private TextView rightTab;
    private int tabWidth;

    public PlaneTabSelectorView(Context context) {
        super(context);
        initViews(context);
    }

    public PlaneTabSelectorView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        this.setOrientation(HORIZONTAL);

        int titleViewHeight = context.getResources().getDimensionPixelSize(R.dimen.title_view_height);

        this.leftTab = new TextView(context);
        this.rightTab = new TextView(context);

        this.leftTab.setHeight(titleViewHeight);
        this.rightTab.setHeight(titleViewHeight);

        this.leftTab.setBackgroundResource(R.drawable.plane_tab_selector);
        this.rightTab.setBackgroundResource(R.drawable.plane_tab_selector);

        this.addView(leftTab);
        this.addView(rightTab);

        this.leftTab.setVisibility(View.VISIBLE);
        this.rightTab.setVisibility(View.INVISIBLE);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once: the listener removes itself on its first call, so later size changes
                // do not resize the halves. Integer division drops an odd pixel, e.g. a width of
                // 721 gives two tabs of 360.
                tabWidth = getWidth();
                PlaneTabSelectorView.this.leftTab.setWidth(tabWidth / 2);
                PlaneTabSelectorView.this.rightTab.setWidth(tabWidth / 2);
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            };
        });
    }

    public void moveToLeft() {
        // Any move still running on either tab is stopped before deciding.
        leftTab.clearAnimation();
        rightTab.clearAnimation();

        // Has no effect when the left tab is already visible. Otherwise the animation runs on the
        // right tab, the one visible at rest in that state.
        if (leftTab.getVisibility() != View.VISIBLE) {
            Animation moveToCenter = AnimationUtils.loadAnimation(context, R.anim.plane_tab_selector_move_to_left);
            moveToCenter.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    PlaneTabSelectorView.this.rightTab.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    PlaneTabSelectorView.this.leftTab.setVisibility(View.VISIBLE);
                }
            });
            rightTab.startAnimation(moveToCenter);
        }
    }

    public void moveToRight() {
        leftTab.clearAnimation();
        rightTab.clearAnimation();

        // Mirror of moveToLeft: animates the left tab, hides it as the animation starts and shows
        // the right tab when it ends; has no effect when the right tab is already visible.
        if (rightTab.getVisibility() != View.VISIBLE) {
            Animation moveToRight = AnimationUtils.loadAnimation(context, R.anim.plane_tab_selector_move_to_right);
            moveToRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    PlaneTabSelectorView.this.leftTab.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    PlaneTabSelectorView.this.rightTab.setVisibility(View.VISIBLE);
                }
            });
            leftTab.startAnimation(moveToRight);
        }
    }
}
