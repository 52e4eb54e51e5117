/*
 * Recipient name row with the same flow as the passenger name row. getData re-reads the editor,
 * refreshData normalises the name with NameVerifier and stores it, and onFilter checks it with
 * VerifyName. Unlike the passenger version, setData ignores null, and the verifier is given a
 * different TITLE before the check. Failure toasts the verifier's message, turns the title red,
 * focuses the editor and makes refreshData return false.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.module.verify.NameVerifier;
import com.quavitia.plane2.module.verify.VerifyName;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.IWaningable;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerEditorHolder;
import com.quavitia.dalritec.plane.R;

public class PlaneReceiverNameEditorHolder extends PlanePassengerEditorHolder<String> implements IWaningable {

    @Override
    protected void initView() {
        level = 1;
        mTitle.setText("收件人姓名");
        mEditor.setHint("请输入姓名");
        mRightIcon.setVisibility(View.GONE);
        mImageViewRightIcon.setVisibility(View.GONE);
    }

    @Override
    public String getData() {
        mData = mEditor.getText().toString();
        return mData;
    }


    @Override
    public void setData(String data) {
        // A null value, including a null result of normalize, is dropped and the editor keeps its
        // text.
        if (data != null) {
            super.setData(data);
        }
    }

    @Override
    public void refreshView(String data) {
        mEditor.setText(data);
    }

    @Override
    public boolean refreshData() {
        //格式化姓名
        String name = new NameVerifier().normalize(getData());
        setData(name);
        // true from onFilter means invalid, so refreshData returns false and the title stays red.
        if (onFilter(name)) {
            isWaning();
            mEditor.requestFocus();
            return false;
        } else {
            reset();
            return true;
        }
    }

    @Override
    public boolean onFilter(String data) {
        VerifyName verifyName = new VerifyName();
        // Set on this verifier instance before verifyOnly runs, so the check and its message see
        // this title.
        verifyName.TITLE = "收件人";
        boolean valid = verifyName.verifyOnly(data);
        if (!valid) {
            ToastUtils.makeToast(verifyName.getMsg()).show();
        }
        return !valid;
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
