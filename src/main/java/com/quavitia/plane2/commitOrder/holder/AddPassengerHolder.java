/*
 * A data-less row built on CommonItemHolder that shows the "add passenger" action and forwards
 * each tap to the OnAddPassengerListener set through setListener.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.ui.activity.holder.CommonItemHolder;
import com.quavitia.dalritec.plane.R;

/**
 * 添加乘机人
 */
public class AddPassengerHolder extends CommonItemHolder<Void> {

    private OnAddPassengerListener listener;

    @Override
    protected void initView() {
        getView().setBackgroundResource(R.drawable.bg_item_underline_list_selector);
        rightIcon.setVisibility(View.GONE);
        titleLabel.setText("添加乘机人");
        // Unlike the address and import rows, the title block keeps its width here; only the label
        // inset moves and the middle margin is zeroed.
        titleLabel.setTextSize(16);
        ((LinearLayout.LayoutParams)titleLabel.getLayoutParams()).leftMargin=AppContextUtils.getResources().
                getDimensionPixelSize(R.dimen.leftwidth);
        ((LinearLayout.LayoutParams)middleRoot.getLayoutParams()).leftMargin=0;
        // The listener is null-checked at tap time, so setListener may be called before or after
        // initView.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.onAddPassengerClick();
            }
        });
    }

    @Override
    public void bindData(Void data) {

    }

    public void setListener(OnAddPassengerListener listener) {
        this.listener = listener;
    }

    public interface OnAddPassengerListener{
        void onAddPassengerClick();
    }
}
