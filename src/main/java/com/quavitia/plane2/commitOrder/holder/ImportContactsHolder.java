/*
 * A data-less CommonItemHolder row showing "import from address book". initView restyles the
 * inherited views, and each tap calls the registered OnImportContactsListener if one is set.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.ui.activity.holder.CommonItemHolder;
import com.quavitia.dalritec.plane.R;

/**
 * 从通讯录导入联系人
 */
public class ImportContactsHolder extends CommonItemHolder<Void> {

    private OnImportContactsListener listener;

    @Override
    protected void initView() {
        getView().setBackgroundResource(R.drawable.bg_item_underline_list_selector);
        rightIcon.setVisibility(View.GONE);
        titleLabel.setText("从通讯录导入");
        // The layout tweaks that follow match AddAddressHolder: the title block wraps its text,
        // the label takes the left inset and the middle margin goes to zero.
        titleLabel.setTextSize(16);
        ((LinearLayout.LayoutParams)titleBlock.getLayoutParams()).width=ViewGroup.LayoutParams.WRAP_CONTENT;
        ((LinearLayout.LayoutParams)titleLabel.getLayoutParams()).leftMargin=AppContextUtils.getResources().
                getDimensionPixelSize(R.dimen.leftwidth);
        ((LinearLayout.LayoutParams)middleRoot.getLayoutParams()).leftMargin=0;
        // Checked at tap time, so the listener can be set at any point after construction.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (listener!=null)
                   listener.onImportClick();
            }
        });
    }

    @Override
    public void bindData(Void data) {

    }
    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void setListener(OnImportContactsListener listener){
        this.listener=listener;
    }

    public interface OnImportContactsListener{
        void onImportClick();
    }
}
