/*
 * A list row showing a contact's name and phone, with a checkbox that mirrors the model's selected
 * flag. A tap flips the flag on the ContactModel and redraws from it, so the model stays the
 * source of truth. cacelSelect clears the flag and the checkbox at once.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.holder.AbsHolder;
import com.quavitia.dalritec.plane.R;

public class PlaneContactSelectItemLaberHolder extends AbsHolder<ContactModel> {
    public CheckBox mLeftIcon;
    public TextView mTitleLabel;
    public TextView mPhoneNumLabel;

    @Override
    protected View init() {
        View view =  View.inflate(UIUtils.getContext(), R.layout.item_plane_select_contact_label, null);
        // Uses list layout params, with full width and content height, so the row fits an
        // AbsListView.
        view.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mLeftIcon = (CheckBox)view.findViewById(R.id.mLeftIcon);
        mTitleLabel = (TextView) view.findViewById(R.id.mTitleLabel);
        mPhoneNumLabel = (TextView) view.findViewById(R.id.mPhoneNumLabel);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData().setSelected(!getData().isSelected());
                // Redraws from the flipped model value so the checkbox follows it.
                refreshView();
            }
        });
        return view;
    }

    @Override
    protected void initView() {

    }


    public void cacelSelect() {
        getData().setSelected(false);
        mLeftIcon.setChecked(false);
    }
    @Override
    public void refreshView(ContactModel data) {
        // Null data leaves the views untouched.
        if (data != null) {
            mTitleLabel.setText(data.getName());
            mPhoneNumLabel.setText(data.getPhone());
            mLeftIcon.setChecked(data.isSelected());
        }
    }
}
