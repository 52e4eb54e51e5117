/*
 * A footer bar that slides down out of view and back up by animating its vertical translation.
 * state records the last direction asked for. hide and show each return early when the bar is
 * already in that state or when their own animator is running. Each animator is built on first use
 * with the view's height at that moment, and that distance is reused on every later run.
 */
package com.quavitia.plane2.ui.activity.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 用于航班列表的底部View
 * 
 *
 */
public class PlaneFlightListFooterView extends LinearLayout {

    ObjectAnimator hideAnimator;
    ObjectAnimator showAnimator;

    public static int STATE_HIDDEN = 0;
    public static int STATE_SHOWN = 1;
    private int state = STATE_SHOWN;

    public PlaneFlightListFooterView(Context context) {
        super(context);
        initView();
    }

    public PlaneFlightListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PlaneFlightListFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.view_plane_flight_list_footer, null);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentView);

    }

    public void hide() {
        if (hideAnimator == null) {
            // If this first runs before layout, getHeight() is 0, and the stored animator then
            // moves the bar by nothing.
            hideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, getHeight());
        }
        if (state == STATE_HIDDEN || hideAnimator.isRunning()) {
            // 已经是隐藏状态
            return;
        }
        // The state is set before the slide starts, so it reads hidden for the whole animation.
        state = STATE_HIDDEN;
        hideAnimator.setDuration(300);
        hideAnimator.start();
    }

    public void show() {
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0);
        }
        if (state == STATE_SHOWN || showAnimator.isRunning()) {
            // 已经是展示状态
            return;
        }
        state = STATE_SHOWN;
        showAnimator.setDuration(300);
        showAnimator.start();
    }

}
