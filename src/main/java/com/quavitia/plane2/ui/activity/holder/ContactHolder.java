/*
 * Shows an order contact's name and phone number in the passenger-check layout. The labels that do
 * not depend on the data, and the hiding of the subtitle and second content row, are done once in
 * initView, so bindData only sets the name and number.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class ContactHolder extends BaseHolder<NewGetOrderDetailEvent.Contact> {
    @InjectView(id = R.id.mIndexLabel)
    public TextView indexLabel;
    @InjectView(id = R.id.mTitleLabel)
    public TextView titleLabel;
    @InjectView(id = R.id.mSubTitleLabel)
    public TextView subTitleLabel;

    @InjectView(id = R.id.mContentKey0)
    public TextView contentKey0;
    @InjectView(id = R.id.mContentValue0)
    public TextView contentValue0;
    @InjectView(id = R.id.mContent1)
    public LinearLayout contentLayout1;


    @Override
    protected View createView() {
        return View.inflate(AppContextUtils.getAppContext(), R.layout.view_item_plane_order_check_passenger, null);
    }


    @Override
    protected void initView() {
        mode = 1;
        // Hidden here once; bindData never makes these views visible again.
        contentLayout1.setVisibility(View.GONE);
        subTitleLabel.setVisibility(View.GONE);
        contentKey0.setText("手机");
        indexLabel.setText("联系人");
    }


    @Override
    public void bindData(NewGetOrderDetailEvent.Contact data) {
        // The index label, phone key and hidden rows keep the state initView gave them.
        titleLabel.setText(data.getName());
        contentValue0.setText(data.getPhonenum());
    }


}
