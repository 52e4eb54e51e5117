/*
 * A loading indicator that stacks two full-size ImageViews in a RelativeLayout: an outer ring
 * inset 5dp and a logo inset 12dp. Each takes its drawable from XML attributes or falls back to a
 * built-in resource. The ring plays the logo_around animation from the time the view is attached
 * until it is detached. restartLogoAnimation clears and restarts that animation, while
 * playLogoAnimation starts it without clearing first.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavitia.core.util.AppUtils;
import com.quavitia.dalritec.plane.R;

public class LoadLogoView extends RelativeLayout {

	private ImageView aroundView;

	private ImageView logoView;

	private Animation animation;

	/**
	 * ARGB color; replaced by the styleable's color at index 1 when the XML declares one.
	 */
	private int maskBackground = 0xE0F1F1F1;

	public LoadLogoView(Context context) {
		super(context);
		init(context, null);
	}

	public LoadLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LoadLogoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public int getMaskBackground() {
		return maskBackground;
	}

	public void setMaskBackground(int maskBackground) {
		this.maskBackground = maskBackground;
	}

	private void init(Context context, AttributeSet attrs) {
		animation = AnimationUtils.loadAnimation(context, R.anim.logo_around);
		Drawable aroundDrawable = null;
		Drawable logoDrawable = null;
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadLogoView);
			// indices: 0 = around drawable, 1 = mask background, 2 = logo drawable
			maskBackground = typedArray.getColor(1, maskBackground);
			aroundDrawable = typedArray.getDrawable(0);
			logoDrawable = typedArray.getDrawable(2);
			// The TypedArray must be recycled after its values are read and before it is dropped.
			typedArray.recycle();
		}
		// around
		int marge = AppUtils.dpToPx(context, 5.0F);
		// MATCH_PARENT with equal margins makes the ring fill the view less 5dp on each side; the
		// logo, inset 12dp and added later, sits inside the ring and draws on top of it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.rightMargin = marge;
		lp.leftMargin = marge;
		lp.bottomMargin = marge;
		lp.topMargin = marge;
		aroundView = new ImageView(context);
		aroundView.setLayoutParams(lp);
		if (aroundDrawable == null) {
			aroundView.setBackgroundResource(R.drawable.load_icon_new_around);
		} else {
			aroundView.setBackgroundDrawable(aroundDrawable);
		}
		addView(aroundView);

		marge = AppUtils.dpToPx(context, 12.0F);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp2.rightMargin = marge;
		lp2.leftMargin = marge;
		lp2.bottomMargin = marge;
		lp2.topMargin = marge;
		logoView = new ImageView(context);
		logoView.setLayoutParams(lp2);
		if (logoDrawable == null) {
			logoView.setBackgroundResource(R.drawable.load_icon_new);
		} else {
			logoView.setBackgroundDrawable(logoDrawable);
		}
		addView(logoView);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartLogoAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing stops the running animation once the view leaves the window; onAttachedToWindow
		// starts it again.
		aroundView.clearAnimation();
		super.onDetachedFromWindow();
	}

	// play动画
	public void restartLogoAnimation() {
		// Clearing first makes the single shared Animation start over from its beginning instead
		// of continuing.
		aroundView.clearAnimation();
		aroundView.startAnimation(animation);
	}

	public void playLogoAnimation() {
		aroundView.startAnimation(animation);
	}

}
