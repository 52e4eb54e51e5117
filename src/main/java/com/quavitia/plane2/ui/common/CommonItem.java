/*
 * Row container that inflates a shared item frame and lets callers swap a single content view into
 * its inner LinearLayout, either from a layout id or from an existing view.
 */
package com.quavitia.plane2.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.plane.R;

public class CommonItem extends RelativeLayout {
    private LinearLayout mContentRoot;

    public CommonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CommonItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CommonItem(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View rootView = View.inflate(getContext(), R.layout.view_item_common, null);
        mContentRoot = (LinearLayout) rootView.findViewById(R.id.mContentRoot);
        mContentRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        super.addView(rootView);
    }

    public void setContentView(int mResId){
        // Inflating with a null parent drops the layout_ attributes of the inflated layout's root.
        setContentView(View.inflate(getContext(), mResId, null));
    }

    public void setContentView(View contentView){
        // Existing children are removed first, so these setters keep at most one child.
        // getContentView returns that child, or null when nothing has been set.
        mContentRoot.removeAllViews();
        mContentRoot.addView(contentView);
    }

    public View getContentView(){
        return mContentRoot.getChildAt(0);
    }
}
