/*
 * Starts this app's push service when the broadcast arrives, naming it by action and limiting the
 * match to this package with setPackage.
 */
package com.quavitia.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent pushService = new Intent("com.quavitia.model.QuavitiaPushService").setPackage(context.getPackageName());
		context.startService(pushService);
	}
}
