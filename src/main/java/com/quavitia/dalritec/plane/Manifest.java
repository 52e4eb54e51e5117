/*
 * Holds permission name strings as constants, so code can refer to them without repeating the
 * literals.
 */
package com.quavitia.dalritec.plane;

public final class Manifest {

	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.quavitia.dalritec.plane.permission.MIPUSH_RECEIVE";
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
