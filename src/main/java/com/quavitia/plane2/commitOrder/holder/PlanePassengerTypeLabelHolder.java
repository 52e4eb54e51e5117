/*
 * Passenger type label row, chosen from a picker dialog and stored as an Integer. setData passes
 * the value to the base class and then to every registered TypeChangeListener in registration
 * order. Unlike the card type row, it does not notify the parent itself. The listener list is
 * created in initView, so listeners must be added after that.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.plane2.model.PassengerModel;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerLabelHolder;

import java.util.ArrayList;
import java.util.List;

public class PlanePassengerTypeLabelHolder extends PlanePassengerLabelHolder<Integer> {

    private List<TypeChangeListener> typeChangeListeners;

    @Override
    protected void initView() {
        level = 1;
        typeChangeListeners = new ArrayList<>();
        mRightIcon.setVisibility(View.GONE);
        mTitle.setText("乘机人类型");
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current value is sent as a string for preselection; a null value becomes
                // "null".
                PickerDialogs.createPickerDialog(PassengerModel.TypeEnum.map, new PickerDialogs.ItemSelectedListener<String>() {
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
        for (TypeChangeListener typeChangeListener : typeChangeListeners) {
            typeChangeListener.updateType(data);
        }
    }

    @Override
    public void refreshView(Integer data) {
        // Uses the long-form type name from TypeEnum for display.
        mContentLabel.setText(PassengerModel.TypeEnum.getLoneTypeName(data));
    }

    public void addTypeChangeListener(TypeChangeListener typeChangeListener) {
        this.typeChangeListeners.add(typeChangeListener);
    }

    public interface TypeChangeListener {
        public void updateType(int type);
    }
}
