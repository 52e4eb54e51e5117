/*
 * Starts the push service whenever this broadcast arrives, addressing it by action limited to this
 * app's own package.
 */
package com.quavitia.app.services.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent("com.quavitia.app.services.push.PushService").setPackage(context.getPackageName()));
	}
}
