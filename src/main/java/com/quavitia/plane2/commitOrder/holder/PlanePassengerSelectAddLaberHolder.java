/*
 * Tappable "add passenger" row with no data of its own. initView restyles the inherited label
 * layout: it switches the background, sets a larger title, gives the title a left margin from a
 * dimension resource and zeroes the middle container's left margin. A tap is forwarded to the
 * OnChangeListener's onAdd only when a listener has been set.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerLabelHolder;
import com.quavitia.dalritec.plane.R;

public class PlanePassengerSelectAddLaberHolder extends PlanePassengerLabelHolder<Void> {

    /**
     * Receiver of onAdd. It may stay null, in which case taps do nothing.
     */
    private OnChangeListener listener;

    @Override
    protected void initView() {
        getView().setBackgroundResource(R.drawable.bg_item_underline_list_selector);
        mRightIcon.setVisibility(View.GONE);
        mTitle.setText("添加乘机人");
        mTitle.setTextSize(16);
        // The casts require the title and middle container to sit in LinearLayout parents;
        // otherwise a ClassCastException is thrown.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        layoutParams.leftMargin = UIUtils.getResources().getDimensionPixelSize(R.dimen.leftwidth);
        LinearLayout.LayoutParams middleRootParams = (LinearLayout.LayoutParams) mMiddleRoot.getLayoutParams();
        middleRootParams.leftMargin = 0;
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onAdd();
            }
        });
    }

    /**
     * Void data carries nothing, so there is nothing to draw.
     */
    @Override
    public void refreshView(Void data) {

    }

    public OnChangeListener getListener() {
        return listener;
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public interface OnChangeListener {
        void onAdd();
    }

}
