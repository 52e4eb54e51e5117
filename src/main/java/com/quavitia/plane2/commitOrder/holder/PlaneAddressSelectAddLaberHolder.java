/*
 * A fixed row labelled for adding a common address. It carries no data and only forwards taps to
 * an OnEventListener's onAdd.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerLabelHolder;
import com.quavitia.dalritec.plane.R;

public class PlaneAddressSelectAddLaberHolder extends PlanePassengerLabelHolder<Void> {
    private OnEventListener listener;
    @Override
    protected void initView() {
        getView().setBackgroundResource(R.drawable.bg_item_underline_list_selector);
        mRightIcon.setVisibility(View.GONE);
        mTitle.setText("添加常用地址");
        mTitle.setTextSize(16);
        ((LinearLayout.LayoutParams)mTitleBlock.getLayoutParams()).width = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The title block shrinks to its content, the title takes the standard left indent from
        // R.dimen.leftwidth, and the middle part loses its left margin, so the label sits flush at
        // that indent.
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)mTitle.getLayoutParams();
        titleParams.leftMargin = UIUtils.getResources().getDimensionPixelSize(R.dimen.leftwidth);
        ((LinearLayout.LayoutParams)mMiddleRoot.getLayoutParams()).leftMargin = 0;
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (listener != null) {
                    listener.onAdd();
                }
            }
        });
    }

    /**
     * Nothing to draw, since the row has no data.
     */
    @Override
    public void refreshView(Void data) {

    }

    public OnEventListener getListener() {
        return listener;
    }

    public void setListener(OnEventListener listener) {
        this.listener = listener;
    }

    public interface OnEventListener{
        void onAdd();
    }
}
