/*
 * Shows one saved contact with its address as a list item. The checkbox mirrors and toggles the
 * default flag of the contact's address, while the right icon hands the whole ContactModel to an
 * OnAddressSelectedListener. Clicks read and write the model returned by getData, so a model must
 * be bound before any click. Selection state lives in the model's address, not only in the
 * checkbox.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.holder.BaseHolder;
import com.quavitia.dalritec.plane.R;

/**
 * 地址标签视图持有者
 */
public class AddressLabelHolder extends BaseHolder<ContactModel> implements  View.OnClickListener {

    public CheckBox checkBox;
    public TextView nameView;
    public TextView subTitleView;
    public TextView addressView;
    private ImageView rightIcon;
    /**
     * Fixed at construction; may be null, in which case right-icon taps do nothing.
     */
    private OnAddressSelectedListener listener;

    public AddressLabelHolder(OnAddressSelectedListener listener){
        this.listener=listener;
    }
    @Override
    protected View createView() {
        View convertView = View.inflate(AppContextUtils.getContext(), R.layout.item_plane_select_address_label, null);
        // AbsListView params because the view serves as an adapter row: full width, height taken
        // from its content.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        checkBox=(CheckBox)convertView.findViewById(R.id.mLeftIcon);
        rightIcon=(ImageView)convertView.findViewById(R.id.mRightIcon);
        nameView = (TextView)convertView.findViewById(R.id.mTitleLabel);
        subTitleView = (TextView)convertView.findViewById(R.id.mSubTitleLabel);
        addressView=(TextView)convertView.findViewById(R.id.content_key0);
        rightIcon.setOnClickListener(this);
        // Tapping the row body flips the default flag, e.g. a non-default address becomes default
        // and its box is checked.
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!getData().getAddress().isDefault());
            }
        });
        return convertView;
    }

    @Override
    protected void initView() {

    }

    /**
     * Unsets one row without rebinding; it writes both the model and the checkbox so the two stay
     * in step.
     */
    public void clearSelection() {
        getData().getAddress().setDefault(false);
        checkBox.setChecked(false);
    }

    @Override
    public void bindData(ContactModel data) {
        // A null item leaves the previous texts in place.
        if (data != null) {
            nameView.setText(data.getName());
            subTitleView.setText(data.getPhone());
            addressView.setText(data.getAddress().toString());
            checkBox.setChecked(data.getAddress().isDefault());
        }
    }

    /**
     * Same paired update as clearSelection, but to an explicit state.
     */
    public void setSelected(boolean isSelect) {
        getData().getAddress().setDefault(isSelect);
        checkBox.setChecked(isSelect);
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onAddressSelected(getData());
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(ContactModel item);
    }
}
