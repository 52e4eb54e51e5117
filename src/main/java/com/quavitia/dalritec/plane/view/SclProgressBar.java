/*
 * An ImageView that shows the bitmap from the asset "progress_bar.png" and spins it about its
 * center while started. start builds a single endlessly repeating, decelerating rotation, and stop
 * clears it. Changing the image or the duration calls stop, so callers must call start again to
 * resume spinning.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SclProgressBar extends ImageView {
	
	/**
	 * Non-null exactly while a rotation is running; start checks it so a second animation is never
	 * stacked on the first.
	 */
	protected RotateAnimation animation = null;
	/**
	 * Milliseconds per full turn, default 1000; it is read only when start builds a new animation.
	 */
	protected long duration = 1000;

	public SclProgressBar(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setBackgroundColor(0);
		loadProgressImage(context);
	}

	public SclProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setBackgroundColor(0);
		loadProgressImage(context);
	}

	public SclProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setBackgroundColor(0);
		loadProgressImage(context);
	}
	
	/**
	 * If the asset cannot be opened, the stack trace is printed and no image is set. A decode
	 * failure also leaves the image unset, but the stream is still closed.
	 */
	private void loadProgressImage(Context context) {
		AssetManager am = context.getAssets();
		if (am != null) {
			InputStream is = null;
			try {
				is = am.open("progress_bar.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				Bitmap bmp = BitmapFactory.decodeStream(is);
				if (bmp != null) {
					setImageBitmap(bmp);
				}
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
		// Stopping discards the animation built with the old duration, so the next start picks up
		// the new value.
		stop();
	}
	
	public void setRotateBitmap(Bitmap bm) {
		setImageBitmap(bm);
		stop();
	}

	public void setRotateDrawable(Drawable d) {
		setImageDrawable(d);
		stop();
	}

	public void setRotateResourcesId(int resourcesId) {
		setImageResource(resourcesId);
		stop();
	}

	public void start() {
		if (animation == null) {
			// Pivots at 0.5 of the view's own width and height, so the image turns 0 to 360
			// degrees about its center.
			animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setInterpolator(new DecelerateInterpolator());
			// -1 is Animation.INFINITE, so the animation repeats until stop clears it.
			animation.setRepeatCount(-1);
			animation.setDuration(duration);
			// -1 is Animation.START_ON_FIRST_FRAME: timing begins at the first frame drawn, not at
			// an earlier clock value.
			animation.setStartTime(-1);
			startAnimation(animation);
		}
	}

	public void stop() {
		if (animation != null) {
			clearAnimation();
			animation = null;
		}
	}
}
