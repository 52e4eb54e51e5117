/*
 * A two-position tab indicator made of a left and a right TextView, where only one is meant to be
 * visible at a time; the right one starts hidden. moveToLeft and moveToRight play an animation and
 * swap which view is visible when it starts and when it ends.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

public class SlidingTabView extends LinearLayout {
	private Context context;
	private TextView leftTab;
	private TextView rightTab;

	protected SlidingTabView(Context context) {
		super(context);
		this.context = context;
		leftTab = new TextView(context);
		rightTab = new TextView(context);
		addView(leftTab);
		addView(rightTab);
		rightTab.setVisibility(View.INVISIBLE);
	}

	public void moveToLeft() {
		// Cancels any running animation on both views before deciding whether to move.
		leftTab.clearAnimation();
		rightTab.clearAnimation();
		// Moves only when the left side is not already shown, so repeated calls do nothing.
		if (leftTab.getVisibility() != View.VISIBLE) {
			Animation leftToRight = AnimationUtils.loadAnimation(context, R.anim.plane_tab_selector_move_to_left);
			leftToRight.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					rightTab.setVisibility(View.INVISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					leftTab.setVisibility(View.VISIBLE);
				}
			});
			// The animation runs on the right view. Its listener hides that view when the
			// animation starts and reveals the left view when it ends.
			rightTab.startAnimation(leftToRight);
		}
	}

	public void moveToRight() {
		leftTab.clearAnimation();
		rightTab.clearAnimation();
		// Mirrors moveToLeft with the two sides swapped.
		if (rightTab.getVisibility() != View.VISIBLE) {
			Animation rightToLeft = AnimationUtils.loadAnimation(context, R.anim.plane_tab_selector_move_to_right);
			rightToLeft.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					leftTab.setVisibility(View.INVISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					rightTab.setVisibility(View.VISIBLE);
				}
			});
			leftTab.startAnimation(rightToLeft);
		}
	}
}
