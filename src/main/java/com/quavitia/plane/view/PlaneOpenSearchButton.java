/*
 * Animates a button's width between the full screen width and that width minus 50dp, at a fixed
 * 45dp height. collapse and expand each start a worker thread that posts one step to the UI thread
 * every 4ms. Each step applies the current width as new RelativeLayout params and moves
 * currentWidth by 2px. The step that reaches the bound clears animating, which ends the worker
 * loop. The callback then runs on the worker thread, not the UI thread. The shared animating flag
 * makes a call that arrives mid-animation return without doing anything.
 */
package com.quavitia.plane.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.core.util.AppUtils;

/**
 * The Button for click to open plane search layout 
 * 
 */
public class PlaneOpenSearchButton extends Button {
	
	/**
	 * Shared by both directions and carried over between them. It starts at 0, so an expand before
	 * any collapse grows from zero width.
	 */
	private int currentWidth = 0;
	
	/**
	 * Volatile because the UI-thread step writes it and the worker loop reads it.
	 */
	private volatile boolean animating;
	
    public PlaneOpenSearchButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public PlaneOpenSearchButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public PlaneOpenSearchButton(Context context)
    {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
    	animating = false;
    }
    
    public void collapse(final Activity activity, final Runnable callback) {
    	if(animating){
    		return;
    	}
    	animating = true;
    	DisplayMetrics dm = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	currentWidth = dm.widthPixels;
    	// For example, a 1080px screen where 50dp is 150px gives an end width of 930, reached
    	// after 75 steps of 2px.
    	final int endWidth = dm.widthPixels - AppUtils.dpToPx(activity, 50);
    	final int height = AppUtils.dpToPx(activity, 45);
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (animating) {
					post(new Runnable() {
						@Override
						public void run() {
							// The worker may post a few extra steps before it sees the flag
							// cleared; this check makes those late steps do nothing.
							if(!animating){
								return;
							}
							// The bound is checked before the width is applied, so the step that
							// reaches it still sets the final width.
							if(currentWidth <= endWidth){
								animating = false;
							}
							setLayoutParams(new RelativeLayout.LayoutParams(currentWidth, height));
							// After the last step the field ends 2px past the bound, e.g. 928 for
							// an end width of 930, and a following expand starts from there.
							currentWidth -= 2;
						}
					});
					try {
						Thread.sleep(4);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (callback != null) {
					callback.run();
				}
			}
		}).start();
    }

    public void expand(Activity activity, final Runnable callback) {
    	if(animating){
    		return;
    	}
    	animating = true;
    	DisplayMetrics dm = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	final int maxWidth = dm.widthPixels;
    	final int height = AppUtils.dpToPx(activity, 45);
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			while (animating) {
    				post(new Runnable() {
    					@Override
    					public void run() {
    						if(!animating){
    							return;
    						}
    						// The last step applies a width at or just past the screen width, then
    						// adds 2 more.
    						if(currentWidth >= maxWidth){
    							animating = false;
    						}
    						setLayoutParams(new RelativeLayout.LayoutParams(currentWidth, height));
    						currentWidth += 2;
    					}
    				});
    				try {
    					Thread.sleep(4);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    			}
    			if (callback != null) {
    				callback.run();
    			}
    		}
    	}).start();
    }
}
