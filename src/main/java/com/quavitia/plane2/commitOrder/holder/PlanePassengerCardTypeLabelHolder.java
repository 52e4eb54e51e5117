/*
 * Shows the passenger's identity document type as a label row and lets the user change it through
 * a picker dialog. A picked key is parsed to an Integer and passed to setData. setData hands the
 * value to the base class, pushes it to every registered CardTypeChangeListener in registration
 * order, and then calls notifyParentDataChange. The listener list is created in initView, so
 * listeners can only be registered after initView has run.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.plane2.model.PassengerModel;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerLabelHolder;

import java.util.ArrayList;
import java.util.List;

public class PlanePassengerCardTypeLabelHolder extends PlanePassengerLabelHolder<Integer> {

    /**
     * Listeners told about each new type from setData. Filled through addCardTypeChangeListener,
     * which needs initView to have created the list first.
     */
    private List<CardTypeChangeListener> typeChangeListeners;

    @Override
    protected void initView() {
        level = 1;
        typeChangeListeners = new ArrayList<>();
        mRightIcon.setVisibility(View.GONE);
        mTitle.setText("证件类型");
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current value is passed as a string to preselect the picker entry. A null
                // value becomes the text "null" through String.valueOf.
                PickerDialogs.createPickerDialog(PassengerModel.IdentifyTypeEnum.map, new PickerDialogs.ItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(String pickResult) {
                        // parseInt expects the picked key to be a decimal integer string; any
                        // other key throws NumberFormatException.
                        setData(Integer.parseInt(pickResult));
                    }
                }, String.valueOf(getData())).show();
            }
        });
    }

    @Override
    public void setData(Integer data) {
        super.setData(data);
        for (CardTypeChangeListener typeChangeListener : typeChangeListeners) {
            typeChangeListener.updateCardType(data);
        }
        // Runs after the listeners, so the parent is notified once dependent rows such as the
        // gender row have already reacted.
        notifyParentDataChange();
    }

    @Override
    public void refreshView(Integer data) {
        mContentLabel.setText(PassengerModel.IdentifyTypeEnum.getTypeName(data));
    }

    public void addCardTypeChangeListener(CardTypeChangeListener typeChangeListener) {
        this.typeChangeListeners.add(typeChangeListener);
    }

    public interface CardTypeChangeListener {
        void updateCardType(int cardType);
    }
}
