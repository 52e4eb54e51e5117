/*
 * An ImageView spinner that loads progress_bar.png from the assets as its default image and, when
 * start is called, rotates it around its centre without end. Changing the image or the duration
 * stops the spin, so start must be called again for the change to show.
 */
package com.quavitia.apps.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SclProgressBar extends ImageView {

	protected ImageView mImageView;
	/**
	 * 旋转一周的时间
	 */
	protected long mDuration = 1000;
	/**
	 * 动画
	 */
	protected RotateAnimation mRotateAnimation = null;

	public SclProgressBar(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setBackgroundColor(Color.TRANSPARENT);
		setInitImage(context);
	}

	public SclProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_CENTER);
		setBackgroundColor(Color.TRANSPARENT);
		setInitImage(context);
	}
	/** 设置初始图片**/
	private void setInitImage(final Context context){
		AssetManager am = context.getAssets();
		if(am!=null){
			InputStream is =null;
			try {
				is = am.open("progress_bar.png");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if(is!=null){
				Bitmap bitmap=BitmapFactory.decodeStream(is);
				if(bitmap!=null){
					setImageBitmap(bitmap);
				}
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	public SclProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setScaleType(ScaleType.FIT_CENTER);
		setBackgroundColor(Color.TRANSPARENT);
		setInitImage(context);
	}

	public void setRotateResourcesId(final int resourcesId) {
		setImageResource(resourcesId);
		stop();
	}

	public void setRotateDrawable(final Drawable rotateDrawable) {
		setImageDrawable(rotateDrawable);
		stop();
	}

	public void setRotateBitmap(final Bitmap rotateBitmap) {
		setImageBitmap(rotateBitmap);
		stop();
	}

	/**
	 * mDuration is read only when start builds the animation, which is why the current spin is
	 * stopped here.
	 */
	public void setDuration(long duration) {
		this.mDuration = duration;
		stop();
	}

	public void start() {
		// A non-null mRotateAnimation marks a running spin, so calling start again does not
		// restart it. The 0.5 relative pivots place the rotation at the view's centre.
		if (mRotateAnimation == null) {
			mRotateAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// The decelerating interpolator applies to each repeat, so every turn slows toward its
			// end and then starts fast again.
			mRotateAnimation.setInterpolator(new DecelerateInterpolator());
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setDuration(mDuration);
			mRotateAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
			startAnimation(mRotateAnimation);
		}
	}

	/**
	 * Clearing and nulling the animation lets the next start build a fresh one with the current
	 * mDuration; calling stop while idle does nothing.
	 */
	public void stop() {
		if (mRotateAnimation != null) {
			clearAnimation();
			mRotateAnimation = null;
		}
	}
}
