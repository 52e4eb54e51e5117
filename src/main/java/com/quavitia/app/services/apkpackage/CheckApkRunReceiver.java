/*
 * Forwards every received broadcast intent to the shared UpdateNotifier instance's checkApkRun
 * handling.
 */
package com.quavitia.app.services.apkpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.UpdateNotifier;

public class CheckApkRunReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		UpdateNotifier.getInstance(context).checkApkRun(intent);
	}
}
