/*
 * An editable ID-number row in the passenger form. getData always reads the live editor text, and
 * refreshData trims it, stores it and validates it, turning the title red and focusing the editor
 * on failure. Validation runs VerifyPersonCard for the current card type. For card type 0 it also
 * cuts the birthday out of the number and checks it with the birthday row's static validator,
 * using the trip date and passenger type received through the update methods.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.module.verify.VerifyPersonCard;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.IWaningable;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerEditorHolder;
import com.quavitia.dalritec.plane.R;

import java.util.Date;

public class PlanePassengerCardNumEditorHolder extends PlanePassengerEditorHolder<String> implements
        PlanePassengerTypeLabelHolder.TypeChangeListener, PlanePassengerCardTypeLabelHolder.CardTypeChangeListener, IWaningable {

    private Date tripDate;
    private int type;
    private int cardType;

    @Override
    protected void initView() {
        level = 1;
        mTitle.setText("证件号");
        mEditor.setHint("必填");
        mRightIcon.setVisibility(View.GONE);
        mImageViewRightIcon.setVisibility(View.GONE);
        mEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The editor action is consumed only once at least 18 characters are typed;
                // shorter input leaves the action to default handling.
                return  v.getText().toString().length() >= 18;
            }
        });
    }

    @Override
    public String getData() {
        // Overwrites mData from the editor each time, so the stored value never lags behind the
        // typed text.
        mData = mEditor.getText().toString();
        return mData;
    }

    @Override
    public void refreshView(String data) {
        mEditor.setText(data);
    }

    public void updateTripDate(Date d) {
        tripDate = d;
    }

    @Override
    public void updateType(int t) {
        type = t;
    }

    @Override
    public void updateCardType(int t) {
        cardType = t;
    }

    @Override
    public boolean refreshData() {
        String data = getData().trim();
        // The trimmed value is stored before validation, so the row keeps it even when it is
        // rejected.
        setData(data);
        if(onFilter(data)) {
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

        VerifyPersonCard verifyPersonCard = new VerifyPersonCard();
        // The card type is passed to the verifier as a decimal string; on rejection the verifier's
        // own message is shown.
        if (!verifyPersonCard.verify("" + cardType, data)) {
            ToastUtils.makeToast(verifyPersonCard.getMsg()).show();
            return true;
        } else if (cardType == 0) {

            // Characters 6 to 9, 10 to 11 and 12 to 13 of the number are taken as year, month and
            // day and joined with hyphens, which needs a number at least 14 characters long.
            String birthday = data.substring(6, 10) + "-" + data.substring(10, 12) + "-" + data.substring(12, 14);
            if (!PlanePassengerBrithDayLabelHolder.helpValidateBirthday(tripDate, birthday, type)) {
                return true;
            }
        }
        return false;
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
