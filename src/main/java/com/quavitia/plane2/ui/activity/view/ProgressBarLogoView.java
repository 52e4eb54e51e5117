/*
 * Loading indicator that draws a ring over a logo, both centred in a FrameLayout, and spins the
 * ring around its own centre. initView starts the animation, so it runs from construction.
 */
package com.quavitia.plane2.ui.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavitia.dalritec.plane.R;

/**
 * 滚动进度条图标
 */
public class ProgressBarLogoView extends FrameLayout {
	private RotateAnimation spinAnimation;

	public ProgressBarLogoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ProgressBarLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ProgressBarLogoView(Context context) {
		super(context);
		initView();
	}

	public void initView() {
		// 添加顶部的logo
		ImageView ivLogo = new ImageView(getContext());
		ivLogo.setImageResource(R.drawable.plane_loading_logo_small);
		LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		ivLogo.setLayoutParams(params);
		addView(ivLogo);

		// 添加底部的圆环
		ImageView ivOval = new ImageView(getContext());
		ivOval.setImageResource(R.drawable.plane_loading_oval_small);
		// Reusing the same centred WRAP_CONTENT params gives the ring and the logo one shared
		// centre.
		ivOval.setLayoutParams(params);
		addView(ivOval);

		// 动画
		spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Integer.MAX_VALUE repeats of a 1000 ms turn add up to about 68 years, so the spin does
		// not stop on its own.
		spinAnimation.setRepeatCount(Integer.MAX_VALUE);
		spinAnimation.setDuration(1000);
		ivOval.setAnimation(spinAnimation);
		spinAnimation.start();
	}
}
