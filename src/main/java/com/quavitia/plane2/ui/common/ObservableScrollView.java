/*
 * ScrollView whose single child is moved with translationY, instead of scrolled, when it is
 * dragged down from the top. On release the child animates with a small bounce, either open to
 * maxY or closed to 0. The touch listener drives a state field: 0 means plain scrolling, 3 is set
 * once a drag from the top begins, and 5 once the child settles open. settle() chooses the end
 * position from slideThreshold and calls onPullDown or onPullUp; scroll callbacks reach the
 * ScrollViewListener only in state 0.
 */
package com.quavitia.plane2.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * 顶部下拉时平移内容并回弹的ScrollView
 */
public class ObservableScrollView extends ScrollView {

	public static int STATE_IDLE = 0;
	public static int STATE_COLLAPSED = 1;
	public static int STATE_EXPANDED = 2;
	private int state = STATE_IDLE;
	private boolean scrollEnabled = false;
	private int contentTop;
	private ScrollViewListener scrollViewListener;
	/**
	 * Translation distance that decides the outcome in settle(). setMaxY resets it to a third of
	 * maxY; for example, 300 gives 100.
	 */
	private int slideThreshold = 300;
	private int maxY = 100;
	private boolean animating = false;
	private ArrayList<AnimatorSet> animators = new ArrayList<AnimatorSet>();
	private AnimationListener animationListener;

	public ObservableScrollView(Context context) {
		super(context);
		initView();
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
		// Installs a fresh TouchListener, so the touch positions recorded by the one set in
		// initView are dropped.
		setOnTouchListener(new TouchListener());

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView() {
		ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				View contentView = getChildAt(0);
				contentTop = contentView.getTop();
				// On API 16 and later the listener removes itself after the first layout. On older
				// versions it stays and refreshes contentTop on every layout.
				if (Build.VERSION.SDK_INT >= 16) {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		if (Build.VERSION.SDK_INT >= 9) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
		setOnTouchListener(new TouchListener());
	}

	public int getMaxY() {
		return maxY;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
		slideThreshold = maxY / 3;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (scrollViewListener != null) {
			if (state == STATE_IDLE) {
				scrollViewListener.onScrolled(this, x, y, oldX, oldY);
			}
		}
	}

	private class TouchListener implements OnTouchListener {
		private float downRawY, downRawX, lastRawX, lastRawY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				lastRawX = event.getRawX();
				lastRawY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The delta since the previous MOVE, so the child's translation follows the finger
				// step by step.
				float deltaY = event.getRawY() - lastRawY;
				if (deltaY != 0) {
					lastRawY = event.getRawY();
					// A drag starts only at scroll position 0 and only when moving down. In state
					// 3 or 5, every move, up or down, shifts the child and is consumed, so
					// ScrollView does not scroll.
					if (v.getScrollY() == 0 && state == STATE_IDLE
							&& deltaY > 0) {
						state = 3;
						translateChild(deltaY);
						handled = true;
					} else if (state == 3 || state == 5) {
						translateChild(deltaY);
						handled = true;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Compared with the DOWN point, so a touch with no net movement leaves the child
				// where it is.
				float finalDeltaY = event.getRawY() - downRawY;
				if (finalDeltaY != 0) {
					settle();
				}
				break;
			}
			return handled;
		}
	}

	private void settle() {
		// Example with maxY 300 and slideThreshold 100. Releasing a fresh drag at translation 150
		// opens the child to 300 and calls onPullDown; releasing it at 80 closes it to 0 and calls
		// onPullUp.
		if (state == 3) {
			if (ViewHelper.getTranslationY(getChildAt(0)) > slideThreshold) {
				animateBounce(getChildAt(0), true,
						ViewHelper.getTranslationY(getChildAt(0)), maxY);
				state = 5;
				if (scrollViewListener != null) {
					scrollViewListener.onPullDown();
				}
			} else {
				animateBounce(getChildAt(0), false,
						ViewHelper.getTranslationY(getChildAt(0)), 0);
				state = STATE_IDLE;
				if (scrollViewListener != null) {
					scrollViewListener.onPullUp();
				}
			}
		} else if (state == 5) {
			// An open child closes only if it is dragged back below maxY minus slideThreshold,
			// which is 200 in the example above. Otherwise it snaps back open.
			if (ViewHelper.getTranslationY(getChildAt(0)) < maxY - slideThreshold) {
				animateBounce(getChildAt(0), false,
						ViewHelper.getTranslationY(getChildAt(0)), 0);
				state = STATE_IDLE;
				if (scrollViewListener != null) {
					scrollViewListener.onPullUp();
				}
			} else {
				animateBounce(getChildAt(0), true,
						ViewHelper.getTranslationY(getChildAt(0)), maxY);
				state = 5;
				if (scrollViewListener != null) {
					scrollViewListener.onPullDown();
				}
			}
		}
	}

	/**
	 * Three 100 ms steps overshoot the target by 20 px, swing 20 px to the other side, then land.
	 * Opening from 150 to 300 runs 150, 320, 280, 300; closing from 80 runs 80, -20, 20, 0.
	 * onSlideOpened fires when an opening starts and onSlideClosed when a closing ends.
	 */
	public void animateBounce(View v, final boolean direction, float from,
			float to) {
		ObjectAnimator bounce1 = ObjectAnimator.ofFloat(v, "translationY", new float[] { from, to + (direction ? 20 : -20) });
		bounce1.setDuration(100);
		ObjectAnimator bounce2 = ObjectAnimator.ofFloat(v, "translationY", new float[] { to + (direction ? 20 : -20), to
						- (direction ? 20 : -20) });
		bounce2.setDuration(100);
		ObjectAnimator bounce3 = ObjectAnimator.ofFloat(v, "translationY", new float[] { to - (!direction ? -20 : 20), to });
		bounce3.setDuration(100);
		final AnimatorSet animSet = new AnimatorSet();
		animSet.playSequentially(bounce1, bounce2, bounce3);
		animSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animationListener != null && !direction) {
					animationListener.onSlideClosed();
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				if (animationListener != null && direction) {
					animationListener.onSlideOpened();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animSet.start();
	}

	@TargetApi(9)
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Passing 0 as the vertical over-scroll limit makes scrolling stop at the edges.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, 0, isTouchEvent);
	}

	/**
	 * Adds to the current translation rather than setting it, so successive MOVE deltas
	 * accumulate.
	 */
	public void translateChild(float yOffset) {
		View child = getChildAt(0);
		ViewHelper.setTranslationY(child, ViewHelper.getTranslationY(child) + yOffset);
	}

	@Override
	@TargetApi(9)
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

	}

	public void setAnimationListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	public interface AnimationListener {
		void onSlideOpened();

		void onSlideClosed();
	}

	public interface ScrollViewListener {
		void onScrolled(ObservableScrollView scrollView, int x, int y,
				int oldx, int oldy);

		boolean onPullDown();

		boolean onPullUp();
	}
}
