/*
 * An editable certificate-number row whose value lives in the text editor. getData and getIdNumber
 * read the editor text and cache it in data, while bindData writes into the editor. The
 * certificate type from onTypeChanged and the passenger type from onSelected steer isAvailable. It
 * runs IdCardVerifier and, for certificate type 0, also checks the age encoded in the number with
 * BirthdayHolder.isValidBirthday against the date given to setBirthDate.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.module.verify.IdCardVerifier;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.EditableItemHolder;
import com.quavitia.dalritec.plane.R;

import java.util.Date;

/**
 * 身份证号码持有者
 */
public class IdCardHolder extends EditableItemHolder implements PassengerTypeHolder.PassengerTypeListener, PassengerTypeHolder2.OnTypeSelectedListener {

    /**
     * Set by PassengerTypeHolder and passed to the verifier as its decimal string.
     */
    private int certificateType;
    private Date birthDate;
    private int passengerType;

    @Override
    public void bindData(Object data) {
        setIdNumber((String) data);
    }

    @Override
    public Object getData() {
        return getIdNumber();
    }

    @Override
    protected void initView() {
        this.mode = 1;
        titleLabel.setText("证件号");
        editor.setHint("必填");
        rightIcon.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);

        //监听输入回车完成的事件
        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String idNumber = v.getText().toString();
                // Returning true consumes the editor action only once at least 18 characters are
                // typed; shorter input lets the default action run.
                return idNumber.length() >= 18;
            }
        });
    }

    public String getIdNumber() {
        // Every read refreshes the cached data field, so getData always reflects the current
        // editor text.
        data = editor.getText().toString();
        return (String) data;
    }

    public void setIdNumber(String idNumber) {
        editor.setText(idNumber);
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    @Override
    public void onSelected(int type) {
        this.passengerType = type;
    }

    @Override
    public void onTypeChanged(int type) {
        certificateType = type;
    }

    @Override
    public boolean isAvailable() {
        // Trims before validating and stores the trimmed value back through setData.
        String idNumber = getIdNumber().trim();
        setData(idNumber);
        if (validate(idNumber)) {
            showErrorColor();
            // Focus moves to the editor so the number can be corrected.
            editor.requestFocus();
            return false;
        } else {
            showNormalColor();
            return true;
        }
    }

    public boolean validate(String idNumber) {
        String cardType = certificateType + "";
        IdCardVerifier idCardVerifier = new IdCardVerifier();
        // validate returns true on failure, mirroring BirthdayHolder.validate.
        if (!idCardVerifier.validate(cardType, idNumber)) {
            ToastUtils.makeToast(idCardVerifier.getMessage()).show();
            return true;
        } else if (certificateType == 0) { //身份证
            //年龄范围判断
            String birth = idNumber.substring(6, 10) + "-" + idNumber.substring(10, 12) + "-" + idNumber.substring(12, 14);
            // The preceding line reads characters 6 to 13 as year, month and day, so digits
            // YYYYMMDD at those offsets become "YYYY-MM-DD". This relies on the verifier having
            // accepted a number at least 14 characters long.
            if (!BirthdayHolder.isValidBirthday(birthDate, birth, passengerType))
                return true;
        }
        return false;
    }

    public void showErrorColor() {
        titleLabel.setTextColor(AppContextUtils.getColor(R.color.plane_red_color));
    }

    public void showNormalColor() {
        titleLabel.setTextColor(AppContextUtils.getColor(R.color.plane_text_black_6));
    }

}
