/*
 * A list row showing one contact's name, phone and address, with a checkbox that mirrors the
 * address's default flag. Tapping the row flips that flag on the model and on the checkbox
 * together. Tapping the right icon hands the contact to the listener's onEdit. Because the flag is
 * written into the ContactModel's address, whoever holds that model sees the change without a
 * callback.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.holder.AbsHolder;
import com.quavitia.dalritec.plane.R;

public class PlaneAddressSelectItemLaberHolder extends AbsHolder<ContactModel> implements View.OnClickListener {
    public CheckBox mLeftIcon;
    private ImageView mRightIcon;
    public TextView mTitleLabel;
    public TextView mSubTitleLabel;
    public TextView mAddressLabel;
    private OnEventListener listener;

    public PlaneAddressSelectItemLaberHolder(OnEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected View init() {
        View view =  View.inflate(UIUtils.getContext(), R.layout.item_plane_select_address_label, null);
        // Uses AbsListView.LayoutParams, with full width and content height, so the inflated row
        // can be placed in a list.
        view.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mLeftIcon = (CheckBox)view.findViewById(R.id.mLeftIcon);
        mRightIcon = (ImageView)view.findViewById(R.id.mRightIcon);
        mTitleLabel = (TextView) view.findViewById(R.id.mTitleLabel);
        mSubTitleLabel = (TextView) view.findViewById(R.id.mSubTitleLabel);
        mAddressLabel = (TextView) view.findViewById(R.id.content_key0);
        // Only the right icon routes to onClick below; the row itself is wired separately to
        // toggle the check.
        mRightIcon.setOnClickListener(this);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag from the model, not from the checkbox, so getData must be set
                // before the first tap.
                setCheck(!getData().getAddress().isDefault());
            }
        });
        return view;
    }

    @Override
    protected void initView() {

    }


    /**
     * Clears the flag and the checkbox directly, without going through refreshView.
     */
    public void cacelSelect() {
        getData().getAddress().setDefault(false);
        mLeftIcon.setChecked(false);
    }
    @Override
    public void refreshView(ContactModel data) {
        // A null item leaves whatever the row showed before.
        if (data != null) {
            mTitleLabel.setText(data.getName());
            mSubTitleLabel.setText(data.getPhone());
            mAddressLabel.setText(data.getAddress().toString());
            mLeftIcon.setChecked(data.getAddress().isDefault());
        }
    }


    public void setCheck(boolean ischeck) {
        getData().getAddress().setDefault(ischeck);
        mLeftIcon.setChecked(ischeck);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onEdit(getData());
        }

    }

    public interface OnEventListener {
        void onEdit(ContactModel contact);
    }

    public OnEventListener getListener() {
        return listener;
    }

    public void setListener(OnEventListener listener) {
        this.listener = listener;
    }
}
