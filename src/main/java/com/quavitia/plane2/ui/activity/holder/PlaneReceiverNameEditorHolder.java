/*
 * Edits the receiver's name with the same normalize-then-validate flow as the passenger name row,
 * but offers no tips. NameVerifier normalizes the text on every focus change and again in
 * refreshData. refreshData then writes the normalized text back and validates it with VerifyName.
 * It either stores the text or warns, reddens the title and refocuses the editor.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.module.verify.NameVerifier;
import com.quavitia.plane2.module.verify.VerifyName;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

public class PlaneReceiverNameEditorHolder extends
        PlanePassengerEditorHolder<String> implements IWaningable,View.OnFocusChangeListener {
    @Override
    public void refreshView(String data) {
        mEditor.setText(data);
    }

    @Override
    protected void initView() {
        level = 1;
        mImageViewRightIcon.setVisibility(View.GONE);
        mTitle.setText("收件人姓名");
        mEditor.setHint("请输入姓名");
        mRightIcon.setBackgroundResource(R.drawable.bg_plane_question_selector);
        // The question-mark background is set but the icon is hidden, so this row offers no tips.
        mRightIcon.setVisibility(View.GONE);
        mEditor.setOnFocusChangeListener(this);

    }

    @Override
    public boolean refreshData() {
        boolean isOK;
        String name = mEditor.getText().toString();
        name = new NameVerifier().normalize(name);
        // The normalized text is written back first so the editor shows exactly what gets
        // validated and stored.
        mEditor.setText(name);
        if (onFilter(name)) {
            isWaning();
            mEditor.requestFocus();
            isOK = false;
        } else {
            setData(name);
            isOK = super.refreshData();
        }
        return isOK;
    }

    @Override
    public boolean onFilter(String data) {
        VerifyName verifyName = new VerifyName();
        // TITLE is assigned before verify runs, and this row alone sets it; the passenger name row
        // leaves it untouched.
        verifyName.TITLE = "联系人";
        boolean isValidate = verifyName.verify(data);
        if (!isValidate) {
            ToastUtils.makeToast(verifyName.getMsg()).show();
        }
        return !isValidate;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String text = mEditor.getText().toString();
        mEditor.setText(new NameVerifier().normalize(text));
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
