/*
 * Passenger-type row holding an Integer. A tap opens a picker over
 * PassengerInfo.PassengerTypeNames.passengerTypeNames. Each value that is picked or set is stored
 * first and then passed to every registered OnTypeSelectedListener, in the order the listeners
 * were added.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.holder.CommonItemHolder;

import java.util.ArrayList;
import java.util.List;

public class PassengerTypeHolder2 extends CommonItemHolder {

    /**
     * Created in initView, so addListener only works once initView has run.
     */
    private List<OnTypeSelectedListener> options;

    @Override
    public void bindData(Object t) {
        showSelectedText((Integer) t);
    }

    @Override
    public void setData(Object t) {
        // setData goes through selectValue, so setting data from code also notifies the listeners.
        selectValue((Integer) t);
    }

    @Override
    protected void initView() {
        mode = 1;
        options = new ArrayList<>();
        rightIcon.setVisibility(View.GONE);
		titleLabel.setText("乘机人类型");
        getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerDialogs.createPickerDialog(PassengerInfo.PassengerTypeNames.passengerTypeNames, new PickerDialogs.ItemSelectedListener<String>() {
					@Override
					public void onItemSelected(String item) {
						selectValue(Integer.parseInt(item));
					}
				}, String.valueOf(getData())).show();
			}
		});
    }

	public void selectValue(Integer value) {
		super.setData(value);
		for (OnTypeSelectedListener listener : options) {
			// The Integer is unboxed to int for onSelected, so a null value throws as soon as any
			// listener is registered.
			listener.onSelected(value);
		}
	}

	public void showSelectedText(Integer value) {
		contentLabel.setText(PassengerInfo.PassengerTypeNames.getPassengerTypeName(value));
	}

    public void addListener(OnTypeSelectedListener onBoySelectedListener) {
        options.add(onBoySelectedListener);
    }

    public interface OnTypeSelectedListener {
         void onSelected(int passengerType);
    }


}
