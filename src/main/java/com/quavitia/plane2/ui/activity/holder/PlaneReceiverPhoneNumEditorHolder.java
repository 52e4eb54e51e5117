/*
 * Editor row for the receiver's phone number that checks input with VerifyPhone before accepting
 * it. On a failed check it shows VerifyPhone's message as a toast, turns the title red and keeps
 * focus in the editor. On a passing check it stores the text and defers to the parent's
 * refreshData.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.module.verify.VerifyPhone;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

public class PlaneReceiverPhoneNumEditorHolder extends PlanePassengerEditorHolder<String> implements PlanePassengerCardTypeLabelHolder.CardTypeChangeListener, IWaningable {

    private int type = 0;

    public PlaneReceiverPhoneNumEditorHolder() {

    }

    @Override
    public void refreshView(String data) {
        mEditor.setText(data);
    }

    @Override
    protected void initView() {
        // Starts with an empty value so the editor shows only the hint until a number is filled
        // in.
        level = 1;
        setData("");
        mTitle.setText("手机号码");
        mEditor.setHint("请输入电话号码");
        mRightIcon.setVisibility(View.GONE);
        mImageViewRightIcon.setVisibility(View.GONE);

        // Returning true consumes the editor action, so the keyboard's default action is
        // suppressed once the text reaches 18 characters.
        mEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String s = v.getText().toString();
                return s.length() >= 18;
            }
        });

    }

    @Override
    public void updateCardType(int type) {
        this.type = type;
    }

    /**
     * Returns false when the number fails the check, so callers can stop their own flow at this
     * row.
     */
    @Override
    public boolean refreshData() {
        String phonenum = mEditor.getText().toString();
        boolean result = false;
        if (onFilter(phonenum)) {
            isWaning();
            mEditor.requestFocus();
        } else {
            setData(phonenum);
            result = super.refreshData();
        }
        return result;
    }

    /**
     * The result is inverted: true means the number was rejected, and the toast has already been
     * shown.
     */
    @Override
    public boolean onFilter(String data) {
        VerifyPhone verifyPhone = new VerifyPhone();
        boolean verify = verifyPhone.verify(data);
        if (!verify) {
            ToastUtils.makeToast(verifyPhone.getMsg()).show();
        }
        return !verify;
    }

    @Override
    public void isWaning() {
        mTitle.setTextColor(UIUtils.getColor(R.color.plane_red_color));
    }

    /**
     * Restores the normal title colour that isWaning replaced with red.
     */
    @Override
    public void reset() {
        mTitle.setTextColor(UIUtils.getColor(R.color.plane_text_black_6));
    }
}
