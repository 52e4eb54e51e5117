/*
 * Shows the receiver's city row, which opens PlaneSelectSSQActivity and then checks that a city
 * was picked. The row's value is a Plane2stReceiver. When one exists, its addsheng, addshi and
 * addxian are passed to the selector as the current choice. The selector is started from the
 * foreground activity with request code 1. The row is visible only while updateCardType last
 * received a non-zero type. refreshData fails, shows a toast and reddens the title when no addshi
 * is set; otherwise it returns the base class's result.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane.PlaneSelectSSQActivity;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

public class PlaneReceiverAddressLabelHolder extends
        PlanePassengerLabelHolder<Plane2stCheckPriceRequest.Plane2stReceiver> implements PlanePassengerCardTypeLabelHolder.CardTypeChangeListener,IWaningable{

    @Override
    protected void initView() {
        level = 1;
        mRightIcon.setVisibility(View.GONE);
        mTitle.setText("城市");
        mContentLabel.setText("请选择");
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), PlaneSelectSSQActivity.class);
                // With no data yet, the selector opens without preset values.
                if(getData() != null){
                    intent.putExtra("params_sheng", getData().getAddsheng());
                    intent.putExtra("params_shi", getData().getAddshi());
                    intent.putExtra("params_xian", getData().getAddxian());
                }
                UIUtils.getForegroundActivity().startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void refreshView(Plane2stCheckPriceRequest.Plane2stReceiver data) {
        // A null receiver leaves the label as it is, keeping the placeholder set in initView.
        if (data != null) {
            // Only addshi decides whether a selection exists; when it is set, the label joins
            // addshi and addxian, so values A and B show as AB.
            if (TextUtils.isEmpty(data.getAddshi())) {
                mContentLabel.setText("请选择");
            } else {
                mContentLabel.setText(data.getAddshi() + data.getAddxian());
            }
        }
    }

    @Override
    public void updateCardType(int type) {
        if (type != 0) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean refreshData() {
        boolean isOK;
        if(onFilter(getData())){
			isWaning();
			isOK = false;
		}else{
            isOK = super.refreshData();
        }
        return isOK;
    }


    @Override
    public boolean onFilter(Plane2stCheckPriceRequest.Plane2stReceiver data) {
        boolean result;
        // Fails for a missing receiver or an empty addshi, and each failing call also shows the
        // toast.
        if(data == null || TextUtils.isEmpty(data.getAddshi())){
            result = true;
            ToastUtils.makeToast("请选择城市").show();
        }else{
            result = false;
        }
        return result;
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
