/*
 * Creates long-duration Toasts without showing them; callers must call show on the result.
 */
package com.quavitia.plane2.ui.activity.dialog;

import android.content.Context;
import android.widget.Toast;

import com.quavitia.framework.utils.AppContextUtils;

public class ToastUtils {

	public static Toast makeToast(String text) {
		return makeToast(text, null);
	}

	public static Toast makeToast(String text, Context context) {
		// A null context falls back to the app's current context.
		Toast toast = Toast
				.makeText(context == null ? AppContextUtils.getCurrentContext() : context, text, Toast.LENGTH_LONG);
		return toast;
	}
}
