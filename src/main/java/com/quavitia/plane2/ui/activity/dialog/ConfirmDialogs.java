/*
 * Builds a non-cancelable two-button alert dialog on the app's current context and wires its
 * positive and negative buttons to a caller-supplied ConfirmAction, which also receives the
 * dialog. The button texts come from the action's fields, and the caller must show the returned
 * dialog.
 */
package com.quavitia.plane2.ui.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.quavitia.framework.utils.AppContextUtils;

public class ConfirmDialogs {
	public static abstract class ConfirmAction {
		public String positiveText;
		public String negativeText;

		public ConfirmAction(String positiveText, String negativeText) {
			this.positiveText = positiveText;
			this.negativeText = negativeText;
		}

		public abstract void onPositive(Dialog dialog);

		public abstract void onNegative(Dialog dialog);
	}

	public static Dialog createConfirmDialog(String message, final ConfirmAction action) {
		final AlertDialog dialog = new AlertDialog.Builder(AppContextUtils.getCurrentContext()).create();
		// Back presses and outside taps cannot close it, so only its two buttons end the dialog.
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.setButton(action.positiveText, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				action.onPositive(dialog);
			}
		});
		dialog.setButton2(action.negativeText, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				action.onNegative(dialog);
			}
		});
		return dialog;
	}
}
