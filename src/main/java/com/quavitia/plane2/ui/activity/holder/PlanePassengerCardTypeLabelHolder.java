/*
 * Shows the chosen ID-card type as a tappable label and passes each displayed value on to
 * registered listeners. Tapping opens a picker over PlanePassenger2.CARDTYPE_ARRAY, preselected
 * with the current value, and the chosen entry is parsed to an int and stored with setData.
 * refreshView notifies every listener, then the parent, then updates the label text.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;

import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;

import java.util.ArrayList;
import java.util.List;

public class PlanePassengerCardTypeLabelHolder extends
		PlanePassengerLabelHolder<Integer>{

	public static final boolean HIDEN = false;
	public static final boolean SHOW = true;
	@Override
	protected void initView() {
		level = 1;
		// The listener list is created only here, so addCardTypeChangeListener called before
		// initView would hit a null list.
		typeChangeListeners = new ArrayList<CardTypeChangeListener>();
		mRightIcon.setVisibility(View.GONE);
		mTitle.setText("证件类型");
		setData(0);
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerDialogs.createPickerDialog(PlanePassenger2.CARDTYPE_ARRAY, new PickerDialogs.ItemSelectedListener<String>() {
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
		// Listeners run in the order they were added and before the label changes, so dependent
		// rows update their state first.
		for (CardTypeChangeListener typeChangeListener : typeChangeListeners) {
			typeChangeListener.updateCardType(data);
		}
		notifyParentDataChange();
		mContentLabel.setText(PlanePassenger2.getCardTypeStr(data));
    }

	private List<CardTypeChangeListener> typeChangeListeners;
	public void addCardTypeChangeListener(CardTypeChangeListener typeChangeListener) {
		typeChangeListeners.add(typeChangeListener);
	}

    public static interface CardTypeChangeListener{
    	void updateCardType(int type);
    }


}
