/*
 * ListView that can measure itself at the full height of its rows and passes every touch event to
 * a ScrollEventListener. It reports vertical drags past 20 dp to a TouchUpOrDownListener unless
 * the list already shows its first or last row. Scroll offset changes go to an OnMyScrollListener,
 * which is also registered as the list's standard scroll listener.
 */
package com.quavitia.plane2.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quavitia.core.util.AppUtils;

public class ObeserverListView extends ListView {
	public static int MODE_WRAP_CONTENT = 0;
	public static int MODE_FULL_HEIGHT = 1;
	private int mode = MODE_WRAP_CONTENT;

	public ObeserverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mode == MODE_WRAP_CONTENT) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			MeasureSpec.getMode(heightMeasureSpec);
		} else if (mode == MODE_FULL_HEIGHT) {
			// 不限高度，按全部内容测量
			int heightSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightSpec);
		}

	}

	/**
	 * Raw Y of the DOWN that began the gesture; reset to 0 on UP.
	 */
	float lastTouchY;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollEventListener != null) {
			scrollEventListener.onTouchDispatched(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			lastTouchY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset is positive when the finger moves up. It is measured from the DOWN point,
			// so every MOVE beyond 20 dp fires again. onSwipeDown is skipped while row 0 is the
			// first visible row, and onSwipeUp while the final row is visible.
			float offset = lastTouchY - ev.getRawY();
			if (offset > AppUtils.dpToPx(getContext(), 20)) {
				if (touchUpOrDownListener != null
						&& getFirstVisiblePosition() != 0) {
					touchUpOrDownListener.onSwipeDown();
				}
			} else if (offset < -AppUtils.dpToPx(getContext(), 20)) {
				if (touchUpOrDownListener != null
						&& getLastVisiblePosition() != getCount() - 1) {
					touchUpOrDownListener.onSwipeUp();
				}
			}
			break;

		default:
			break;
		}

		return super.onTouchEvent(ev);
	}

	private OnMyScrollListener scrollListener;
	private TouchUpOrDownListener touchUpOrDownListener;
	private ScrollEventListener scrollEventListener;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (scrollListener != null) {
			scrollListener.onScrollOffsetChanged(l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setOnMyScrollListener(OnMyScrollListener scrollListener) {
		this.scrollListener = scrollListener;
		setOnScrollListener(scrollListener);
	}

	public void setTouchUpOrDownListener(
			TouchUpOrDownListener touchUpOrDownListener) {
		this.touchUpOrDownListener = touchUpOrDownListener;
	}

	public interface TouchUpOrDownListener {
		void onSwipeUp();

		void onSwipeDown();
	}

	public ScrollEventListener getOnScrollEventListener() {
		return scrollEventListener;
	}

	public void setOnScrollEventListener(ScrollEventListener scrollEventListener) {
		this.scrollEventListener = scrollEventListener;
	}

	public interface OnMyScrollListener extends AbsListView.OnScrollListener {
		public void onScrollOffsetChanged(int l, int t, int oldl, int oldt);
	}

	public interface ScrollEventListener {
		public void onTouchDispatched(MotionEvent ev);
	}

}
