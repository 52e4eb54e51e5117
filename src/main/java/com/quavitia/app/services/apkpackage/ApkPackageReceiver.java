/*
 * Hands each received broadcast to the shared UpdateNotifier instance; a NameNotFoundException
 * thrown there is printed and not rethrown.
 */
package com.quavitia.app.services.apkpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import unnamed.UpdateNotifier;

public class ApkPackageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			UpdateNotifier.getInstance(context).notifyNotification(intent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
