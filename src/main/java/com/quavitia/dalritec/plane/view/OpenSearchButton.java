/*
 * Holds the state for a button width animation: a guard flag and a current width. Animator
 * runnables on background threads read and change this state through the static accessors. Each
 * start method reads the screen width from the activity's display and sets the guard. It then
 * starts a new thread running a ScaleInAnimator or ScaleOutAnimator, passing this button, a start
 * width, a height and the caller's runnable.
 */
package com.quavitia.dalritec.plane.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

import unnamed.AppUtils;
import unnamed.ScaleInAnimator;
import unnamed.ScaleOutAnimator;

public class OpenSearchButton extends Button
{
	private boolean animating;
	/**
	 * Starts at 0. Only startScaleInAnimation and the increase and decrease accessors change it.
	 */
	private int currentWidth = 0;
	
	public OpenSearchButton(Context context)
	{
		super(context);
		initView(context);
	}
	
	public OpenSearchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public OpenSearchButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	// 供动画线程访问的状态方法
	public static int decreaseWidth(OpenSearchButton button, int delta)
	{
		// Returns the width after the subtraction.
		return button.currentWidth -= delta;
	}

	private void initView(Context context)
	{
		animating = false;
	}

	public static boolean isAnimating(OpenSearchButton button)
	{
		return button.animating;
	}

	/**
	 * Returns the value that was passed in, not the previous one.
	 */
	public static boolean setAnimating(OpenSearchButton button, boolean animating)
	{
		button.animating = animating;
		return animating;
	}

	public static int getCurrentWidth(OpenSearchButton button)
	{
		return button.currentWidth;
	}

	public static int increaseWidth(OpenSearchButton button, int delta)
	{
		return button.currentWidth += delta;
	}
	
	public void startScaleInAnimation(Activity activity , Runnable runnable)
	{
		// While animating is true, a second start call is ignored. Nothing in this class clears
		// the flag; it returns to false only through setAnimating.
		if (!animating)
		{
			animating = true; 
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Scale-in resets currentWidth to the full screen width. It passes the screen width
			// minus dp2px(50) as the start width.
			currentWidth = metrics.widthPixels;
			
			int startWIdth = metrics.widthPixels - AppUtils.dp2px(activity, 50);

			int heightEd = AppUtils.dp2px(activity, 45);
			
			Thread scaleIn = new Thread(new ScaleInAnimator(this, startWIdth, heightEd, runnable));
			scaleIn.start();
		}
	}
	
	public void startScaleOutAnimation(Activity activity, Runnable runnable)
	{
		if (!animating)
		{
			animating = true; 
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// Scale-out passes the full screen width and leaves currentWidth unchanged.
			int startWidth = metrics.widthPixels;
			int heightEd = AppUtils.dp2px(activity, 45);
			
			Thread scaleOut = new Thread(new ScaleOutAnimator(this, startWidth, heightEd, runnable));
			scaleOut.start();
		}
	}
}
