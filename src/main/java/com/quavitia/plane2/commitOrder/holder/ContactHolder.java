/*
 * Renders one contact as a checkable list row showing name and phone. Selection lives in the bound
 * ContactModel's selected flag, which a row tap toggles and bindData copies into the checkbox.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.holder.BaseHolder;
import com.quavitia.dalritec.plane.R;

public class ContactHolder extends BaseHolder<ContactModel> {

    public CheckBox checkBox;
    public TextView titleView;
    public TextView phoneView;

    @Override
    protected View createView() {
        View convertView = View.inflate(AppContextUtils.getContext(), R.layout.item_plane_select_contact_label, null);
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        checkBox = (CheckBox) convertView.findViewById(R.id.mLeftIcon);
        titleView = (TextView) convertView.findViewById(R.id.mTitleLabel);
        phoneView = (TextView) convertView.findViewById(R.id.mPhoneNumLabel);
        // Assumes a model is bound. It flips the model flag, then calls the inherited refresh
        // instead of setting the checkbox directly.
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData().setSelected(!getData().isSelected());
                refresh();
            }
        });
        return convertView;
    }

    @Override
    protected void initView() {

    }


    /**
     * Resets both the model and the checkbox at once, without calling refresh.
     */
    public void clearSelection() {
        getData().setSelected(false);
        checkBox.setChecked(false);
    }

    @Override
    public void bindData(ContactModel contactModel) {
        // A null model leaves the previous row contents unchanged.
        if (contactModel != null) {
            titleView.setText(contactModel.getName());
            phoneView.setText(contactModel.getPhone());
            checkBox.setChecked(contactModel.isSelected());
        }
    }

}
