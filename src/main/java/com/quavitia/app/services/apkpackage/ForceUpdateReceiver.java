/*
 * Shows a forced-update prompt when an update check result says this app must update. The result
 * arrives as a string extra and is parsed into an UpdateInfo. It is acted on only if the sender's
 * app name matches the APP_NAME meta-data in this app's manifest. On a match it opens
 * ForceUpdateTipActivity with the version details, then sends a broadcast carrying the same app
 * name.
 */
package com.quavitia.app.services.apkpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import unnamed.AppUtils;
import unnamed.UpdateInfo;

public class ForceUpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String appname = intent.getStringExtra("APPNAME");
		String upinfo = intent.getStringExtra("RESULT");
		if (AppUtils.DEBUG) {
			Log.i("ForceUpdateReceiver", "appname = " + appname);
		}
		if (AppUtils.DEBUG) {
			Log.i("ForceUpdateReceiver", "result = " + upinfo);
		}
		// A missing or empty RESULT ends handling with no prompt and no broadcast.
		if (!AppUtils.isEmpty(upinfo)) {
			UpdateInfo ui = new UpdateInfo(upinfo);
			if (AppUtils.DEBUG) {
				Log.i("ForceUpdateReceiver", ui.isNeedUpdate() ? "******** Need Update ********"
						: "-------- No Need Update --------");
			}
			// Stays empty if the package lookup fails or no APP_NAME meta-data exists, and then
			// the name check below never passes.
			String localAppName = "";
			try {
				PackageManager pckManager = context.getPackageManager();
				ApplicationInfo applicationInfo = pckManager.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					Bundle metaData = applicationInfo.metaData;
					if (metaData != null) {
						localAppName = metaData.getString("APP_NAME");
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (ui.isNeedUpdate() && !AppUtils.isEmpty(localAppName) && localAppName.equals(appname)) {
				if (AppUtils.DEBUG) {
					Log.i("ForceUpdateReceiver", "loalAppName: " + localAppName + ", appName: " + appname);
				}
				// These extra keys must match the ones ForceUpdateTipActivity reads in onCreate.
				Intent pop = new Intent(context, ForceUpdateTipActivity.class);
				pop.putExtra("appName", appname);
				pop.putExtra("newVersionName", ui.getNewVersionName());
				pop.putExtra("newVersionTitle", ui.getNewVersionTitle());
				pop.putExtra("newVersionLog", ui.getNewVersionLog());
				pop.putExtra("downloadUrl", ui.getDownloadUrl());
				// Needed because the activity is started from a receiver's context, not from an
				// activity.
				pop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(pop);
				Intent showIntent = new Intent("com.quavitia.app.services.apkpackage.ForceUpdateReceiver.NEED_FORCE_UPDATE_BROADCAST");
				showIntent.putExtra("APPNAME", appname);
				context.sendBroadcast(showIntent);
			}
		}
	}
}
