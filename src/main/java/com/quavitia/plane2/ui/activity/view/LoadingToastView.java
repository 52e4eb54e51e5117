/*
 * Loading overlay that shows a message in one of two layouts, the common one or the titled one,
 * and consumes every touch while it is on screen. A show method does something only while the
 * overlay is hidden, and then it decides which of the two roots is visible. hide and isShowing
 * both read this view's own visibility.
 */
package com.quavitia.plane2.ui.activity.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

public class LoadingToastView extends LinearLayout{
    private TextView contentLabel;
    private LinearLayout commonStyleRoot, titleStyleRoot;

    public LoadingToastView(Context context) {
        super(context);
        initView();
    }

    /**
     * The layout is inflated with a null root, so it is given MATCH_PARENT params here before it
     * is added as the only child.
     */
    private void initView() {
        View view = View.inflate(getContext(), R.layout.view_toast_loading_dialog, null);
        
        contentLabel = (TextView)view.findViewById(R.id.mContentLabel);
        commonStyleRoot = (LinearLayout)view.findViewById(R.id.mCommonStyleRoot);
        titleStyleRoot = (LinearLayout)view.findViewById(R.id.mTitleStyleRoot);

        LinearLayout.LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        
        this.addView(view);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every touch that reaches the overlay stops taps from falling through
        // to the views behind it.
        return true;
    }

    public void setContent(String content) {
        this.contentLabel.setText(content);
    }

    /**
     * 显示普通的提示信息
     */
    public void showCommonStyle() {
        // A call while the overlay is already visible changes nothing, not even the style, so
        // switching from the title style needs hide() first.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            commonStyleRoot.setVisibility(View.VISIBLE);
            titleStyleRoot.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    /**
     * 是否在显示
     * 
     * @return
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 显示带标题的提示信息
     */
    public void showTitleStyle() {
        // Leaves only one of the two style roots visible, the reverse of showCommonStyle.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            titleStyleRoot.setVisibility(View.VISIBLE);
            commonStyleRoot.setVisibility(View.GONE);
        }
    }

}
