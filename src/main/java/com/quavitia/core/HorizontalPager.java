package com.quavitia.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that also reports a drag past its last page: onScroll with the distance dragged
 * beyond the end while the finger moves, onScrollEndPage when it lifts after passing the touch
 * slop.
 */
public class HorizontalPager extends ViewPager {

	public interface OnScrollEndPageListener {
		void onScrollEndPage();

		void onScroll(int right);
	}

	private OnScrollEndPageListener scrollEndPageListener;
	private float downX;
	private boolean atEnd;
	private final int touchSlop;

	public HorizontalPager(Context context) {
		this(context, null);
	}

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollEndPageListener(OnScrollEndPageListener listener) {
		this.scrollEndPageListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			atEnd = getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (atEnd && scrollEndPageListener != null && downX - ev.getX() > 0) {
				scrollEndPageListener.onScroll((int) (downX - ev.getX()));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (atEnd && scrollEndPageListener != null && downX - ev.getX() > touchSlop) {
				scrollEndPageListener.onScrollEndPage();
			}
			atEnd = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
