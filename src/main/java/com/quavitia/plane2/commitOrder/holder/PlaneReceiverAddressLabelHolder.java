/*
 * City row of a delivery address. A tap launches PlaneSelectSSQActivity from the held fragment
 * with the current address. setData ignores null, so an address already set is kept. refreshView
 * shows the city followed directly by the county, or blank text when the city is empty.
 * refreshData treats a null address or an empty city as invalid: it shows a toast, turns the title
 * red and returns false.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane.PlaneSelectSSQActivity;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.IWaningable;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerLabelHolder;
import com.quavitia.dalritec.plane.R;

public class PlaneReceiverAddressLabelHolder extends PlanePassengerLabelHolder<ContactModel.ContactAddress>implements IWaningable {
    /**
     * Fragment the selection activity is launched from.
     */
    private Fragment fragment;

    public PlaneReceiverAddressLabelHolder(Fragment fragment){
        this.fragment=fragment;
    }
    @Override
    protected void initView() {
        level = 1;
        mRightIcon.setVisibility(View.GONE);
        mTitle.setText("城市");
        mContentLabel.setHint("请选择");
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaneSelectSSQActivity.launch(fragment, getData());
            }
        });
    }

    @Override
    public void setData(ContactModel.ContactAddress data) {
        // A null address is dropped, so the previous value and display stay in place.
        if (data!=null){
            super.setData(data);
        }

    }

    @Override
    public void refreshView(ContactModel.ContactAddress data) {
        if (data!=null) {
            if (TextUtils.isEmpty(data.getCity())) {
                mContentLabel.setText("");
            } else {
                // City and county are joined with no separator, e.g. "A" and "B" give "AB".
                mContentLabel.setText(data.getCity() + data.getCounty());
            }
        }

    }

    @Override
    public boolean refreshData() {
        if (onFilter(getData())) {
            isWaning();
            mContentLabel.requestFocus();
            return false;
        } else {
            reset();
            return true;
        }
    }

    @Override
    public boolean onFilter(ContactModel.ContactAddress data) {
        // Returns true when invalid: either no address at all or an address without a city.
        if (data == null || TextUtils.isEmpty(data.getCity())) {
            ToastUtils.makeToast("请选择城市").show();
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void isWaning() {
        mTitle.setTextColor(UIUtils.getColor(R.color.plane_red_color));
    }

    @Override
    public void reset() {
        mTitle.setTextColor(UIUtils.getColor(R.color.plane_text_black_6));
    }
}
