/*
 * Lets a downward drag at the top of the layout pull a separate float view taller, then settles it
 * open or closed when the finger lifts. Touches reach handleTouch through onInterceptTouchEvent
 * and, once setScrollViewListener has been called, reach the same logic through DragTouchListener.
 * Both paths share the state field, the moved flag and one TouchTracker. Dragging down while
 * collapsed enters a dragging state, and each move resizes the float view by the distance from the
 * down point. On release, settleFloat animates it to its base height or to base plus maxY and
 * reports the outcome to the ScrollViewListener. A BankCardNoClickEvent from the default EventBus
 * collapses it the same way.
 */
package com.quavitia.plane2.ui.activity.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavitia.plane2.eventbus.pay.BankCardNoClickEvent;
import com.nineoldandroids.view.ViewHelper;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CashierLayoutView extends LinearLayout {
	/**
	 * Receives scroll changes and open/closed notices. Setting it also installs the drag touch
	 * listener.
	 */
	private ScrollViewListener scrollListener;
	private RelativeLayout floatView;

	public CashierLayoutView(final Context context) {
		super(context);
		init();
	}

	public CashierLayoutView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public CashierLayoutView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setScrollViewListener(final ScrollViewListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
		setOnTouchListener(new DragTouchListener());
	}

	/**
	 * Top of the first child, captured after layout and used in the drag checks.
	 */
	private int childTop;
	private FloatAnimationListener animationListener;

	public void setAnimationListener(
			final FloatAnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void init() {
		// The guard keeps an instance from being registered twice with the default bus.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@TargetApi(16)
					@Override
					public void onGlobalLayout() {
						// Assumes a first child exists at layout time. On API 16 and above the
						// listener removes itself after this first pass. On older versions it runs
						// on every layout and keeps childTop current.
						childTop = getChildAt(0).getTop();
						if (Build.VERSION.SDK_INT >= 16) {
							getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						}
					}
				});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	/**
	 * Extra height the float view gains when open. setMaxY also sets halfOffset to half of it,
	 * while halfOffset stays 300 until setMaxY is called.
	 */
	private int maxY = 100;

	public int getMaxY() {
		return maxY;
	}

	public void setMaxY(final int maxY) {
		this.maxY = maxY;
		halfOffset = maxY / 2;
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl,
			final int oldt) {
		// Scroll changes are forwarded only while collapsed, so drags that resize the float view
		// are not also reported as scrolling.
		if (scrollListener != null && state == STATE_COLLAPSED) {
			scrollListener.onScrolled(this, l, t, oldl, oldt);
		}
	}

	/**
	 * This class only ever sets state to COLLAPSED, FLOAT_DOWN or FLOAT_UP_EXPANDED.
	 */
	public static int STATE_EXPANDED = 0x01;
	public static int STATE_HALF_EXPANDED = 0x02;
	public static int STATE_COLLAPSED = 0x00;
	private int state = STATE_COLLAPSED;
	private static final int STATE_FLOAT_UP_EXPANDED = 0x05;
	private static final int STATE_FLOAT_DOWN = 0x03;
	private boolean isScrolling = false;
	public static interface ScrollViewListener {

		public void onScrolled(CashierLayoutView scrollView, int x, int y,
				int oldx, int oldy);
		public boolean onFloatOpened();
		public boolean onFloatClosed();
	}

	public static interface FloatAnimationListener {
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// Every event passing toward the children is also fed to handleTouch. Its result is
		// ignored, and interception is left to LinearLayout.
		handleTouch(this, ev);
		return super.onInterceptTouchEvent(ev);
	}

	private float lastRawX;
	private float lastRawY;
	private boolean moved = false;

	private int halfOffset = 300;
	private int float_bankcard_height;

	public void setFloatView(final RelativeLayout float_bankcard_root) {
		this.floatView = float_bankcard_root;
	}

	public void setFloatViewHeight(final int float_bankcard_height) {
		this.float_bankcard_height = float_bankcard_height;
	}

	/**
	 * Records raw screen positions measured from the finger-down point: moveDelta is the offset of
	 * the latest move, and releaseDelta is the offset at lift.
	 */
	public static class TouchTracker {
		private static Pair<Integer, Integer> NO_POINT = Pair.create(0, 0);
		private Pair<Integer, Integer> downPos;
		private Pair<Integer, Integer> movePos;
		private Pair<Integer, Integer> upPos;
		private Pair<Integer, Integer> releaseDelta;
		private Pair<Integer, Integer> moveDelta;

		/**
		 * Clears the positions but keeps the deltas, so settleFloat can still read releaseDelta
		 * after the UP handler has called reset.
		 */
		public void reset() {
			downPos = null;
			movePos = null;
			upPos = null;
		}

		public void onDown(final int x, final int y) {
			downPos = Pair.create(x, y);
			movePos = NO_POINT;
			upPos = NO_POINT;

			releaseDelta = NO_POINT;
			moveDelta = NO_POINT;
		}

		public void onMove(final int x, final int y) {
			// A move with no recorded down point, for example after reset, starts a new gesture
			// here, so its first delta is zero.
			if (downPos == null) {
				onDown(x, y);
			}
			movePos = Pair.create(x, y);
			setMoveDelta(x - downPos.first, y - downPos.second);
		}

		public void onUp(final int x, final int y) {
			upPos = Pair.create(x, y);
			setReleaseDelta(x - downPos.first, y - downPos.second);
		}

		public Pair<Integer, Integer> getReleaseDelta() {
			return releaseDelta;
		}

		public void setReleaseDelta(final int x, final int y) {
			this.releaseDelta = Pair.create(x, y);
		}

		public void setMoveDelta(final int x, final int y) {
			this.moveDelta = Pair.create(x, y);
		}
	}

	private TouchTracker touchTracker = new TouchTracker();
	private ArrayList<com.nineoldandroids.animation.Animator> animators = new ArrayList<com.nineoldandroids.animation.Animator>();

	/**
	 * lastRawX and lastRawY hold the previous event to give a per-move dy, while the tracker
	 * measures from the down point. Returns true only for moves that resize the float view.
	 */
	public boolean handleTouch(final View v, final MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			lastRawX = ev.getRawX();
			lastRawY = ev.getRawY();
			touchTracker.onDown((int) lastRawX, (int) lastRawY);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - lastRawX;
			float dy = ev.getRawY() - lastRawY;
			float updateX = ViewHelper.getTranslationY(getChildAt(0));
			// Only vertical motion counts. A move with dy 0 is dropped and does not set moved, so
			// a plain tap never reaches settleFloat.
			moved = moved || dy != 0;
			if (dy == 0) {
				return false;
			}
			lastRawY = ev.getRawY();
			lastRawX = ev.getRawX();
			touchTracker.onMove((int) lastRawX, (int) lastRawY);
			// 检测该ScrollView是否已经在顶部
			int scrollViewY = v.getScrollY();
			int scrollViewHeight = v.getHeight();
			int scrollViewChild = this.getChildAt(0).getMeasuredHeight();
			// 处于顶部并拖动向下时,改变float view高度
			if (scrollViewY == 0 && state == STATE_COLLAPSED && dy > 0) {
				state = STATE_FLOAT_DOWN;
				updateFloatLayout();
				return true;
			} else if ((state == STATE_FLOAT_DOWN || state == STATE_FLOAT_UP_EXPANDED)) {
				if (updateX > 0 && updateX + dy + childTop < getHeight()) {
					updateFloatLayout();
				} else {
					if (scrollListener != null) {
					}
					updateFloatLayout();
				}
				return true;
			} else if ((scrollViewY + scrollViewHeight == scrollViewChild)) {
				if (scrollListener != null) {
				}
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// The release delta is recorded before reset, and only gestures that moved vertically
			// are settled.
			touchTracker.onUp((int) ev.getRawX(), (int) ev.getRawY());
			touchTracker.reset();
			if (moved) {
				settleFloat();
			}
			break;
		}
		return false;

	}

	/**
	 * Example with setMaxY(200), which makes halfOffset 100. From FLOAT_DOWN, a release more than
	 * 100 px below the down point opens the view to base + 200, and anything less closes it to
	 * base. From FLOAT_UP_EXPANDED, a release more than 100 px above the down point (delta < 100 −
	 * 200 = −100) closes it, and otherwise it stays open.
	 */
	private void settleFloat() {
		if (state == STATE_FLOAT_DOWN) {
			int delta = touchTracker.getReleaseDelta().second;
			if (delta > halfOffset) {
				animateFloat(floatView, floatView.getHeight(), float_bankcard_height
						+ maxY);
				state = STATE_FLOAT_UP_EXPANDED;
				if (scrollListener != null) {
					scrollListener.onFloatOpened();
				}
			} else {
				animateFloat(floatView, floatView.getHeight(), float_bankcard_height);
				state = STATE_COLLAPSED;
				if (scrollListener != null) {
					scrollListener.onFloatClosed();
				}
			}
		} else if (state == STATE_FLOAT_UP_EXPANDED) {
			int delta = touchTracker.getReleaseDelta().second;
			if (delta < (halfOffset - maxY)) {
				animateFloat(floatView, floatView.getHeight(), float_bankcard_height);
				state = STATE_COLLAPSED;
				if (scrollListener != null) {
					scrollListener.onFloatClosed();
				}
			} else {
				animateFloat(floatView, floatView.getHeight(), float_bankcard_height
						+ maxY);
				state = STATE_FLOAT_UP_EXPANDED;
				if (scrollListener != null) {
					scrollListener.onFloatOpened();
				}
			}
		}
	}

	/**
	 * Runs the same logic as handleTouch for events sent to the view's own touch listener. It
	 * keeps its own previous coordinates but shares state, moved and touchTracker with the outer
	 * view.
	 */
	private class DragTouchListener implements OnTouchListener {
		private float lastRawX;
		private float lastRawY;

		@Override
		public boolean onTouch(final View v, final MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moved = false;
				lastRawX = ev.getRawX();
				lastRawY = ev.getRawY();
				touchTracker.onDown((int) lastRawX, (int) lastRawY);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getRawX() - lastRawX;
				float dy = ev.getRawY() - lastRawY;
				float updateX = ViewHelper.getTranslationY(CashierLayoutView.this
						.getChildAt(0));

				moved = moved || dy != 0;
				if (dy == 0) {
					return false;
				}
				float previousRawX = lastRawX;
				float previousRawY = lastRawY;
				lastRawY = ev.getRawY();
				lastRawX = ev.getRawX();
				touchTracker.onMove((int) lastRawX, (int) lastRawY);

				// 检测该ScrollView是否已经在顶部
				int scrollViewY = v.getScrollY();
				int scrollViewHeight = v.getHeight();
				int scrollViewChild = CashierLayoutView.this.getChildAt(0)
						.getMeasuredHeight();

				// 处于顶部并拖动向下时,改变float view高度
				if (scrollViewY == 0 && state == STATE_COLLAPSED && dy > 0) {
					state = STATE_FLOAT_DOWN;
					updateFloatLayout();
					return true;
				} else if ((state == STATE_FLOAT_DOWN || state == STATE_FLOAT_UP_EXPANDED)) {
					if (updateX > 0 && updateX + dy + childTop < getHeight()) {
						updateFloatLayout();
					} else {
						updateFloatLayout();
					}
					return true;
				} else if ((scrollViewY + scrollViewHeight == scrollViewChild)) {
					if (scrollListener != null) {
					}
				}
				return false;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchTracker.onUp((int) ev.getRawX(), (int) ev.getRawY());
				touchTracker.reset();
				if (moved) {
					settleFloat();
				}
				break;
			}
			return false;
		}
	}

	/**
	 * EventBus delivers this on the main thread by its method-name convention. It collapses the
	 * float view whatever the current state is.
	 */
	public void onEventMainThread(final BankCardNoClickEvent event) {
		animateFloat(floatView, floatView.getHeight(), float_bankcard_height);
		state = STATE_COLLAPSED;
		if (scrollListener != null) {
			scrollListener.onFloatClosed();
		}
	}

	/**
	 * Animates from the float view's current height over 500 ms. Callers change state immediately,
	 * not when the animation ends.
	 */
	private void animateFloat(final RelativeLayout bankCardFloatLayout,
			final int start, final int end) {
		FloatHeightAnimation animate = new FloatHeightAnimation(
				bankCardFloatLayout);
		animate.setDuration(500);
		animate.setHeightRange(start, end);
		bankCardFloatLayout.startAnimation(animate);
	}

	public class FloatHeightAnimation extends Animation {
		private int startHeight;
		private int heightDelta;
		private View targetView;

		public FloatHeightAnimation(final View targetView) {

			this.targetView = targetView;

		}

		@Override
		protected void applyTransformation(final float interpolatedTime,
				final Transformation transformation) {
			// Height moves linearly with interpolated time, so 200 to 300 at 0.5 gives 250. A
			// layout pass is requested on every frame.
			targetView.getLayoutParams().height = (int) (startHeight + heightDelta
					* interpolatedTime);
			targetView.requestLayout();
		}

		public void setHeightRange(final int startHeight, final int endHeight) {
			this.startHeight = startHeight;
			this.heightDelta = endHeight - startHeight;

		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected boolean overScrollBy(final int deltaX, final int deltaY,
			final int scrollX, final int scrollY, final int scrollRangeX,
			final int scrollRangeY, final int maxOverScrollX,
			final int maxOverScrollY, final boolean isTouchEvent) {
		// Passes 0 as maxOverScrollY, so the content cannot be scrolled vertically beyond its
		// range.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, 0, isTouchEvent);
	}

	private void updateFloatLayout() {
		// The height follows the finger: base height plus the vertical distance from the down
		// point, plus maxY if the view was already open. For example, base 120 and a drag of 80 px
		// while open with maxY 200 gives 400. New LayoutParams replace the old ones, so any
		// earlier RelativeLayout rules on the float view are dropped.
		int newAppHeight = touchTracker.moveDelta.second
				+ float_bankcard_height;
		if (state == STATE_FLOAT_UP_EXPANDED) {
			newAppHeight = newAppHeight + maxY;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, newAppHeight);
		floatView.setLayoutParams(lp);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onOverScrolled(final int scrollX, final int scrollY,
			final boolean clampedX, final boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
}
