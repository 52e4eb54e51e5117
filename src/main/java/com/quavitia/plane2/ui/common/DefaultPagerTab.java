/*
 * Tab strip whose tabs are plain bold single-line TextViews. They are styled from the text size,
 * colour and background resources held by ScrollableTabStrip and handed back to it through addTab.
 */
package com.quavitia.plane2.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;

public class DefaultPagerTab extends ScrollableTabStrip {
	
	public DefaultPagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTitleTab(final int position, String title, int tabWidth) {
		// A new TextView is built on each call, so each position gets its own view.
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		// tabTextSize is applied as raw pixels, not sp.
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
		tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		//添加文字颜色动态变换
		tab.setTextColor(UIUtils.getColorStateList(tabTextColorRes));
		//添加背景动态变换
		tab.setBackgroundDrawable(UIUtils.getDrawable(tabBackgroundRes));

		// Each tab is as wide as its text and fills the strip's height.
		tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        addTab(position, tab);
	}
}
