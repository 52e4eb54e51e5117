/*
 * A row for choosing the certificate type, with the picker listing the PassengerInfo.CardTypeNames
 * entries. Every new value, whether picked or passed to setData, goes through selectType.
 * selectType stores the value, notifies each registered PassengerTypeListener, such as
 * BirthdayHolder and IdCardHolder, and then refreshes the group.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.holder.CommonItemHolder;

import java.util.ArrayList;
import java.util.List;

public class PassengerTypeHolder extends CommonItemHolder {

    /**
     * Created in initView, so addListener works only after the view has been initialized.
     */
    private List<PassengerTypeListener> listeners;

    @Override
    public void bindData(Object data) {
        showTypeText((Integer) data);
    }

    @Override
    public void setData(Object data) {
        // Routed through selectType so that programmatic updates notify listeners too.
        selectType((Integer) data);
    }

    @Override
    protected void initView() {
        mode = 1;
        listeners = new ArrayList<>();

        rightIcon.setVisibility(View.GONE);

        titleLabel.setText("证件类型");
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerDialogs.createPickerDialog(PassengerInfo.CardTypeNames.cardTypeNames, new PickerDialogs.ItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(String key) {
                        // Picker keys must be numeric strings; parseInt throws on anything else.
                        selectType(Integer.valueOf(Integer.parseInt(key)));
                    }
                }, getData() + "").show();
            }
        });
    }

    public void selectType(Integer newType) {
        // Stores the value first, so listeners and refreshGroup see the new type.
        super.setData(newType);
        for (PassengerTypeListener listener : listeners) {
            listener.onTypeChanged(newType);
        }
        refreshGroup();
    }

    public void showTypeText(Integer type) {
        contentLabel.setText(PassengerInfo.CardTypeNames.getCardTypeName(type));
    }

    public void addListener(PassengerTypeListener l) {
        listeners.add(l);
    }

    /**证件类型监听器*/
    public interface PassengerTypeListener {
        void onTypeChanged(int type);
    }
}
