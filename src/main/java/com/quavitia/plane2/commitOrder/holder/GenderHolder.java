/*
 * Gender row that starts hidden and appears only after onTypeChanged reports a passenger type
 * other than 0. A tap opens a picker over PassengerInfo.GenderNames.genderNames with the current
 * value preselected. The picked string is parsed back into the Integer that setData stores.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.holder.CommonItemHolder;

public class GenderHolder extends CommonItemHolder<Integer> implements PassengerTypeHolder.PassengerTypeListener {
	@Override
	protected void initView() {
		mode = 1;
		rightIcon.setVisibility(View.GONE);
		titleLabel.setText("性别");
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerDialogs.createPickerDialog(PassengerInfo.GenderNames.genderNames, new PickerDialogs.ItemSelectedListener<String>() {
					@Override
					public void onItemSelected(String item) {
						// Integer.parseInt throws NumberFormatException if the picker returns an
						// item that is not numeric.
						GenderHolder.this.setData(Integer.valueOf(Integer.parseInt(item)));
					}
				}, String.valueOf(getData())).show();
			}
		});
		// Hidden from the start, so the row never shows until onTypeChanged is called.
		getView().setVisibility(View.GONE);
	}

	@Override
	public void bindData(Integer genderType) {
		contentLabel.setText(PassengerInfo.GenderNames.getGenderName(genderType));
	}

	// Gender is only shown for passenger types other than 0
	@Override
	public void onTypeChanged(int passengerType) {
		if (passengerType != 0) {
			getView().setVisibility(View.VISIBLE);
		} else {
			getView().setVisibility(View.GONE);
		}
	}
}
