/*
 * List that caps its height at three rows once it has more than three children, so the rest scroll
 * inside that height.
 */
package com.quavitia.plane2.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PickerListView extends ListView {

	public PickerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PickerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() > 3) {
			View view = getChildAt(0);
			int h = 0;
			// Measuring with 0 specs (UNSPECIFIED) gives the row's natural height; for a 40px row
			// the list becomes exactly 120px tall.
			view.measure(0, 0);
			h = view.getMeasuredHeight() * 3;
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
