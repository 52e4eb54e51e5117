package com.quavitia.plane2.ui.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows one of four payment prompts chosen by the "type" argument. Every button reports back to
 * the host activity, which must implement BankCardDialogListener.
 */
public class BankCardDialogFragment extends DialogFragment {
	public interface BankCardDialogListener {
		void onContinuePay(DialogFragment dialog);

		void onResendCode(DialogFragment dialog);

		void onPriceChangeConfirm(DialogFragment dialog);

		void onSearchAgain(DialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events
	private BankCardDialogListener listener;

	// Override the Fragment.onAttach() method to obtain the host's listener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Keep the host as listener so we can send events to it
			listener = (BankCardDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement NoticeListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String message = "", ok = "", cancel = "";
		// Arguments must be set and must hold "type". A null type throws on the equals calls
		// below.
		Bundle data = getArguments();
		String type = data.getString("type");
		if (type.equals("type_change")) {
			// old_price is read as an int (0 when absent) and new_price as any value. For example,
			// 800 and 950 give "…由800元变为950元…".
			message = "抱歉，该机票价格已由" + data.getInt("old_price") + "元变为" + data.get("new_price") + "元，请确认是否继续支付";
			ok = "继续支付";
			cancel = "重新搜索";
		} else if (type.equals("type_fail")) {
			message = "获取验证码失败，请重试";
			ok = "重发验证码";
			cancel = "重新搜索";
		} else if (type.equals("type_pay_change")) {
			message = "抱歉，该机票价格已由" + data.getInt("old_price") + "元变为" + data.get("new_price") + "元，请确认是否继续支付，我们会为您重新发送验证码";
			ok = "继续支付";
			cancel = "重新搜索";
		} else if (type.equals("type_order_cacel")) {
			// This type gets no positive button, so the dialog offers only the search action.
			message = "抱歉，该航班座位已被取消，请重新搜索下单";
			cancel = "搜索";
		}

		setCancelable(false);
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		// Only these three types get a positive button. An unknown type also leaves the message
		// and button text empty.
		if (type.equals("type_change")) {
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Send the positive button event back to the host activity
					listener.onContinuePay(BankCardDialogFragment.this);
				}
			});
		} else if (type.equals("type_fail")) {
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Send the positive button event back to the host activity
					listener.onResendCode(BankCardDialogFragment.this);
				}
			});
		} else if (type.equals("type_pay_change")) {
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Send the positive button event back to the host activity
					listener.onPriceChangeConfirm(BankCardDialogFragment.this);
				}
			});
		}
		// The negative button is added for every type and always leads to onSearchAgain.
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Send the negative button event back to the host activity
				listener.onSearchAgain(BankCardDialogFragment.this);
			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
