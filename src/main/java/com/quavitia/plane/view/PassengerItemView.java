/*
 * Shows one passenger row inflated from a layout, and binds the passenger's name, ID, insurance
 * text and the delete and edit buttons to it.
 */
package com.quavitia.plane.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.dalritec.plane.R;

public class PassengerItemView extends FrameLayout {

	public PassengerItemView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with no parent, so the layout root's own layout params are not applied before
		// addView.
		View contentView = LayoutInflater.from(context).inflate(R.layout.view_plane_show_passenger_list_item, null);
		addView(contentView);
	}

	/**
	 * Looks up the child views on every call, so bind can be called again to fill a reused row.
	 */
	public void bind(PlanePassenger passenger, OnClickListener delClickListener, OnClickListener editClickListener) {
		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(passenger.getPassengerName());

		TextView idCardView = (TextView) findViewById(R.id.number);
		idCardView.setText(passenger.getCardTypeName() + "  " + passenger.getCardNo());

		TextView insuranceView = (TextView) findViewById(R.id.insurance);
		insuranceView.setText(passenger.getInsuranceText());

		Button delButton = (Button) findViewById(R.id.delete);
		// Each button is tagged with its passenger, so a shared listener can read the row's
		// passenger from the clicked view's tag.
		delButton.setTag(passenger);
		delButton.setOnClickListener(delClickListener);

		Button editButton = (Button) findViewById(R.id.edit);
		editButton.setTag(passenger);
		editButton.setOnClickListener(editClickListener);
	}

}
