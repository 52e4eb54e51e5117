/*
 * Shows the passenger-type picker row and passes every displayed value on to registered
 * TypeChangeListener objects. Tapping opens a picker over PlanePassenger2.TYPE_ARRAY, preselected
 * with the current value, and stores the parsed choice with setData. Unlike the card-type row,
 * refreshView here does not call notifyParentDataChange.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;

import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;

import java.util.ArrayList;
import java.util.List;

public class PlanePassengerTypeLabelHolder extends
		PlanePassengerLabelHolder<Integer> {

	@Override
	protected void initView() {
		level = 1;
		// Created only here, so addTypeChangeListener works only after initView has run.
		typeChangeListeners = new ArrayList<TypeChangeListener>();
		mRightIcon.setVisibility(View.GONE);
		mTitle.setText("乘机人类型");
		setData(0);
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerDialogs.createPickerDialog(PlanePassenger2.TYPE_ARRAY, new PickerDialogs.ItemSelectedListener<String>() {
					@Override
					public void onItemSelected(String entry) {
                        setData(Integer.parseInt(entry));
					}
				},String.valueOf(getData())).show();
			}
		});
	}

	@Override
	public void refreshView(Integer data) {
		// Listeners are told in the order they were added, before the label text changes.
		for (TypeChangeListener typeChangeListener : typeChangeListeners) {
			typeChangeListener.updateType(data);
		}
		mContentLabel.setText(PlanePassenger2.getTypeStr(data));
	}

	private List<TypeChangeListener> typeChangeListeners;
	public void addTypeChangeListener(TypeChangeListener typeChangeListener) {
		typeChangeListeners.add(typeChangeListener);
	}

	public static interface TypeChangeListener{
		void updateType(int type);
	}

}
