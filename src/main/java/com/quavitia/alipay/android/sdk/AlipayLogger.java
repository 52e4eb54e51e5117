/*
 * Sends a text to the Android debug log under the given tag.
 */
package com.quavitia.alipay.android.sdk;

import android.util.Log;

public class AlipayLogger {
	public static void debug(String label, String text) {
		Log.d(label, text);
	}
}
