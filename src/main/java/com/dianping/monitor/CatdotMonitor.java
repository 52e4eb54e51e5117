/*
 * Binds the batch reporter to this app. The upload endpoint comes from the manifest meta-data,
 * with a built-in address as the fallback. It also supplies the device id that each upload sends
 * as its dpid parameter.
 */
package com.dianping.monitor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dianping.monitor.impl.BatchReporter;
import com.quavitia.framework.app.AppConfig;

public class CatdotMonitor extends BatchReporter {
	public CatdotMonitor(Context context) {
		super(context, batchUrl(context), 23);
	}

	/**
	 * The batch endpoint: the manifest meta-data CATDOT_URL where set.
	 */
	private static String batchUrl(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.getString("CATDOT_URL") != null) {
				return meta.getString("CATDOT_URL");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Reached when the app has no meta-data, when the key is absent, or when the package
		// lookup throws.
		return "http://catdot.example/broker-service/api/batch";
	}

	@Override
	protected String getDeviceId() {
		return AppConfig.clientInfo.deviceid;
	}
}
