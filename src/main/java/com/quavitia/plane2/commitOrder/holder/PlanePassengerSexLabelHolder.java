/*
 * Gender label row whose value is picked from a dialog and parsed to an Integer. It is hidden when
 * first set up and reacts to the document type row as a CardTypeChangeListener: it is shown for
 * any card type other than 0 and hidden for 0.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.plane2.model.PassengerModel;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerLabelHolder;

public class PlanePassengerSexLabelHolder extends PlanePassengerLabelHolder<Integer> implements PlanePassengerCardTypeLabelHolder.CardTypeChangeListener {

    @Override
    protected void initView() {
        level = 1;
        mRightIcon.setVisibility(View.GONE);
        mTitle.setText("性别");
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickerDialogs.createPickerDialog(PassengerModel.GenderTypeEnum.map, new PickerDialogs.ItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(String pickResult) {
                        // parseInt expects the picked key to be a decimal integer string.
                        setData(Integer.parseInt(pickResult));
                    }
                }, String.valueOf(getData())).show();
            }
        });
        // Hidden until updateCardType reports a nonzero card type.
        getView().setVisibility(View.GONE);
    }

    @Override
    public void refreshView(Integer data) {
        mContentLabel.setText(PassengerModel.GenderTypeEnum.getTypeName(data));
    }

    @Override
    public void updateCardType(int cardType) {
        // For example, updateCardType(0) hides the row and updateCardType(2) shows it. Only
        // visibility changes; the stored gender is kept.
        if (cardType != 0) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.GONE);
        }
    }
}
