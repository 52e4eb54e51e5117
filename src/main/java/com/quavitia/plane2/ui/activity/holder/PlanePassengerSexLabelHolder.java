/*
 * Shows a sex picker row that stays hidden until updateCardType receives a non-zero card type.
 * Tapping opens a picker over PlanePassenger2.SEX_ARRAY, preselected with the current value.
 * Because the overridden setData drops 0, the value starts at 1 and cannot be set to 0 through it.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;

import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;

public class PlanePassengerSexLabelHolder extends PlanePassengerLabelHolder<Integer> implements PlanePassengerCardTypeLabelHolder.CardTypeChangeListener {

	@Override
	protected void initView() {
		level = 1;
		mRightIcon.setVisibility(View.GONE);
		mTitle.setText("性别");
		setData(1);
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerDialogs.createPickerDialog(PlanePassenger2.SEX_ARRAY, new PickerDialogs.ItemSelectedListener<String>() {
					@Override
					public void onItemSelected(String entry) {
						setData(Integer.parseInt(entry));
					}
				},String.valueOf(getData())).show();
			}
		});
		// Starts hidden; only updateCardType with a non-zero type makes it visible.
		getView().setVisibility(View.GONE);
	}

	@Override
	public void refreshView(Integer data) {
		mContentLabel.setText(PlanePassenger2.getSexStr(data));
	}

	@Override
	public void setData(Integer data) {
		// A 0 keeps the previous selection, and a null argument throws on intValue.
		if(data.intValue() != 0){
			super.setData(data);
		}
	}

	@Override
	public void updateCardType(int type) {
		if(type != 0){
			getView().setVisibility(View.VISIBLE);
		}else{
			getView().setVisibility(View.GONE);
		}
	}
}
