/*
 * A data-less list row that reuses CommonItemHolder's title layout to show an "add frequent
 * address" action. initView restyles the inherited views and routes every tap on the row to the
 * OnAddAddressListener last set.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.ui.activity.holder.CommonItemHolder;
import com.quavitia.dalritec.plane.R;

/**
 * 添加常用地址
 */
public  class AddAddressHolder extends CommonItemHolder<Void> {

    /**
     * Optional; taps are dropped while it is null.
     */
    private OnAddAddressListener listener;

    @Override
    protected void initView() {
        getView().setBackgroundResource(R.drawable.bg_item_underline_list_selector);
        rightIcon.setVisibility(View.GONE);
        titleLabel.setText("添加常用地址");
        // The next three statements shrink the title block to its text, put the left inset on the
        // label itself and zero the middle section's margin.
        titleLabel.setTextSize(16);
        ((LinearLayout.LayoutParams)titleBlock.getLayoutParams()).width=ViewGroup.LayoutParams.WRAP_CONTENT;
        ((LinearLayout.LayoutParams)titleLabel.getLayoutParams()).leftMargin= AppContextUtils.getResources().
                getDimensionPixelSize(R.dimen.leftwidth);
        ((LinearLayout.LayoutParams)middleRoot.getLayoutParams()).leftMargin=0;
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (listener!=null)
                   listener.onAddClick();
            }
        });
    }

    @Override
    public void bindData(Void data) {

    }
    /**
     * Replaces any previous listener; passing null disables the tap callback.
     */
    public void setListener(OnAddAddressListener listener){
        this.listener=listener;
    }

    public interface OnAddAddressListener{
        void onAddClick();
    }
}
