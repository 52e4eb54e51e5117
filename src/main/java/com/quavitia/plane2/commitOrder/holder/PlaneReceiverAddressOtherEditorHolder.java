/*
 * Free-text street address row. getData always re-reads the editor text, and setData ignores null.
 * refreshData runs the text through VerifyAddress. On failure it toasts the verifier's message,
 * turns the title red, focuses the editor and returns false; on success it restores the title
 * colour and returns true.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.module.verify.VerifyAddress;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.IWaningable;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerEditorHolder;
import com.quavitia.dalritec.plane.R;

public class PlaneReceiverAddressOtherEditorHolder extends PlanePassengerEditorHolder<String> implements IWaningable{

    @Override
    protected void initView() {
        level=1;
        mImageViewRightIcon.setVisibility(View.GONE);
        mTitle.setText("街道地址");
        mEditor.setHint("不需要填写省/市/区");

    }

    @Override
    public String getData() {
        // Reads the editor each time so unsaved typing is what gets validated.
        mData=mEditor.getText().toString();
        return mData;
    }


    @Override
    public void setData(String data) {
        // Null is ignored, so the editor keeps its current text.
        if (data!=null){
            super.setData(data);
        }
    }

    @Override
    public void refreshView(String data) {
        mEditor.setText(data);
    }

    @Override
    public boolean refreshData() {
        String address = getData();
        if (onFilter(address)){
            isWaning();
            mEditor.requestFocus();
            return false;
        }else {
            reset();
            return true;
        }
    }

    @Override
    public boolean onFilter(String data) {
        VerifyAddress verifyAddress=new VerifyAddress();
        boolean _return=verifyAddress.verify(data);
        if (!_return) {
            ToastUtils.makeToast(verifyAddress.getMsg()).show();
        }
        return !_return;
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
