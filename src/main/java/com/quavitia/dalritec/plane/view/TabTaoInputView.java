/*
 * Vertical panel that stacks a CitiesInputView for departure and arrival above a fixed grey hint
 * line, and hands every city getter, setter and click listener on to that city input. show and
 * hide slide the whole panel horizontally by its own width. The two animation listeners set the
 * final visibility, because a TranslateAnimation only moves the drawing and does not change the
 * view itself. Without animation, the two methods just toggle visibility.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AppUtils;
import android.view.View;

public class TabTaoInputView extends LinearLayout {

	private CitiesInputView cityInput;
	
	public TabTaoInputView(Context context) {
		super(context);
		initViews(context);
	}

	public TabTaoInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// 10dp of padding on the left and right and none on top or bottom, so both rows are inset
		// from the panel edges.
		setPadding(AppUtils.dp2px(context, 10), 0, AppUtils.dp2px(context, 10), 0);
		
		// The city row fills the width at a fixed 65dp height.
		LinearLayout.LayoutParams v1params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(context, 65));
		cityInput = new CitiesInputView(context);
		cityInput.setLayoutParams(v1params);
		addView(cityInput);
		
		LinearLayout.LayoutParams v2params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(context, 60));
		TextView taoInput = new TextView(context);
		taoInput.setLayoutParams(v2params);
		taoInput.setText("淘尽3个月内所有特价机票");
		taoInput.setGravity(Gravity.CENTER);
		taoInput.setTextColor(0xff999999);
		taoInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// The 25dp top padding inside the 60dp row moves the centred hint text toward the bottom,
		// away from the city row.
		taoInput.setPadding(0, AppUtils.dp2px(context, 25), 0, 0);
		addView(taoInput);
	}
	
	public String getArrive() {
		return cityInput.getArrive();
	}
	
	public String getDepart() {
		return cityInput.getDepart();
	}
	
	public void hide(boolean anim) {
		if (anim) {
			// X moves from 0 to -1 times the panel's own width while Y stays at 0, so the panel
			// slides left by exactly its width.
			TranslateAnimation menuAnimationIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			menuAnimationIn.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
			menuAnimationIn.setInterpolator(new DecelerateInterpolator());
			// Once the slide ends, the view would be drawn back in place, so the listener makes it
			// INVISIBLE at that moment.
			menuAnimationIn.setAnimationListener(new HideAnimationListener(this));
			startAnimation(menuAnimationIn);
		} else {
			// INVISIBLE keeps the panel's space in the layout, so neighbouring views do not jump.
			setVisibility(INVISIBLE);
		}
	}
	
	public void setArrive(String arrive) {
		cityInput.setArrive(arrive);
	}
	
	public void setArriveClickListener(OnClickListener listener) {
		cityInput.setArriveClickListener(listener);
	}
	
	public void setDepart(String depart) {
		cityInput.setDepart(depart);
	}
	
	public void setDepartClickListener(OnClickListener listener) {
		cityInput.setDepartClickListener(listener);
	}
	
	public void setSwapClickListener(OnClickListener listener) {
		cityInput.setOnSwapClickListener(listener);
	}
	
	public void show(boolean anim) {
		if (anim) {
			// This mirrors hide: the slide starts one width to the left and ends at the panel's
			// normal position.
			TranslateAnimation menuAnimationIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			menuAnimationIn.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
			menuAnimationIn.setInterpolator(new DecelerateInterpolator());
			// The listener makes the view visible at the start, so a panel hidden earlier is drawn
			// while it slides in.
			menuAnimationIn.setAnimationListener(new ShowAnimationListener(this));
			startAnimation(menuAnimationIn);
		} else {
			setVisibility(VISIBLE);
		}
	}

	/** Keeps the panel shown once it has slid in. */
	private static class ShowAnimationListener implements Animation.AnimationListener {
		private final TabTaoInputView view;

		ShowAnimationListener(TabTaoInputView view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Needed when the panel was left INVISIBLE by hide, because otherwise nothing would
			// show during the slide.
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Visibility is set again at the end so the panel stays shown after the animation
			// stops.
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** Hides the panel once it has slid out. */
	private static class HideAnimationListener implements Animation.AnimationListener {
		private final TabTaoInputView view;

		HideAnimationListener(TabTaoInputView view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// This runs only after the slide finishes, so the panel is seen leaving before it
			// disappears.
			view.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
