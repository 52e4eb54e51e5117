/*
 * Tab strip whose titles are added as bold, centred, single-line text views. Each tab is styled
 * from the text size, colour list and background resource that the tab strip base class provides.
 */
package com.quavitia.plane2.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.ui.common.ScrollableTabStrip;

public class DefaultPagerTab extends ScrollableTabStrip {

    public DefaultPagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call builds a fresh tab and hands it to addTab at the given position. The tab's width
     * wraps its text and its height fills the strip.
     */
    @Override
    public void addTitleTab(int position, String title, int len) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // tabTextSize is applied as raw pixels, not scaled units.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX,tabTextSize);
        tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // A colour state list lets the tab's text colour follow its view states, such as selected
        // or pressed.
        tab.setTextColor(UIUtils.getColorStateList(tabTextColorRes));
        tab.setBackgroundDrawable(UIUtils.getDrawable(tabBackgroundRes));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tab.setLayoutParams(lp);
        addTab(position, tab);
    }
}
