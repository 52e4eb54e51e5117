/*
 * Push service whose only customization is reporting push type 5.
 */
package com.quavitia.model;

import com.quavitia.core.push.KxPushService;

public class QuavitiaPushService extends KxPushService {
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	protected byte getPushType() {
		return 5;
	}
}
