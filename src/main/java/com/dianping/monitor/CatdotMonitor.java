package com.dianping.monitor;

import android.content.Context;

import com.dianping.monitor.impl.BatchReporter;
import com.quavitia.framework.utils.JsonUtils;

/**
 * Passes 23 as the appId that BatchReporter sends as the p= parameter of every upload.
 */
public class CatdotMonitor extends BatchReporter {
	public CatdotMonitor(Context context) {
		super(context, "http://catdot.example/broker-service/api/batch",
				23);
	}

	@Override
	protected String getDeviceId() {
		String did = JsonUtils.getDeviceId();
		return did;
	}
}
