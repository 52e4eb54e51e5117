/*
 * ScrollView that allows up to 300 px of vertical over-scroll and forwards every scroll offset
 * change to an OnMyScrollListener. It also reports vertical drags past a 20 dp threshold to a
 * ScrollDirectionListener. The start of a drag is taken from the first MOVE of the gesture, not
 * from DOWN, and it is cleared on UP or CANCEL.
 */
package com.quavitia.plane2.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.quavitia.core.util.AppUtils;

public class BoundScrollView extends ScrollView {
	private OnMyScrollListener scrollListener;
	private ScrollDirectionListener touchUpOrDownListener;
	// Integer.MAX_VALUE 表示尚未记录起点
	float touchStartY = Integer.MAX_VALUE;
	
	public BoundScrollView(Context context) {
		super(context);
	}

	public BoundScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BoundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// Raises the vertical over-scroll limit to 300 px, whatever the caller passed. The
		// horizontal limit is left as given.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				300, isTouchEvent);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (scrollListener != null) {
			scrollListener.onScrollOffsetChanged(l, t, oldl,oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setOnMyScrollListener(OnMyScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (touchStartY == Integer.MAX_VALUE) {
				touchStartY = ev.getRawY();
			} else {
				// Offset is positive when the finger moves up. Moving up past 20dp fires
				// onSwipeDown and moving down fires onSwipeUp. This repeats on every later MOVE,
				// because the start point is kept until UP or CANCEL.
				float offset = touchStartY - ev.getRawY();
				if (offset > AppUtils.dpToPx(getContext(), 20)) {
					if (touchUpOrDownListener != null) {
						touchUpOrDownListener.onSwipeDown();
					}
				} else if (offset < -AppUtils.dpToPx(getContext(), 20)) {
					if (touchUpOrDownListener != null) {
						touchUpOrDownListener.onSwipeUp();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchStartY = Integer.MAX_VALUE;
			break;

		default:
			break;
		}
		// The event always goes on to ScrollView, so detecting a swipe never blocks normal
		// scrolling.
		return super.onTouchEvent(ev);
	}

	public void setTouchUpOrDownListener(
			ScrollDirectionListener touchUpOrDownListener) {
		this.touchUpOrDownListener = touchUpOrDownListener;
	}

	/**
	 * Extends AbsListView.OnScrollListener, but this class only ever calls onScrollOffsetChanged.
	 */
	public interface OnMyScrollListener extends AbsListView.OnScrollListener {
		public void onScrollOffsetChanged(int l, int t, int oldl, int oldt);
	}

	public interface ScrollDirectionListener {
		void onSwipeUp();
		void onSwipeDown();
	}
}
