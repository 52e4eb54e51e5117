package com.quavitia.plane2.ui.activity.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * DatePickerDialog whose only change is the window's soft input mode. The month stays zero-based
 * as in the base class.
 */
public class SoftInputDatePickerDialog extends DatePickerDialog {

	public SoftInputDatePickerDialog(Context context, OnDateSetListener odl, int year, int month, int dayOfMonth) {
		super(context, odl, year, month, dayOfMonth);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// keep the soft input hidden and let the window resize for it
		getWindow().setSoftInputMode(0x00000022);
	}
}
