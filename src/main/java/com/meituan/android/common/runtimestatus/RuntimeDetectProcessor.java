/*
 * Starts native runtime detection and exposes a stored status that stays 0 until the private
 * setter runs.
 */
package com.meituan.android.common.runtimestatus;

public class RuntimeDetectProcessor {
	private static int isSafe = 0;

	public static int getIsUnsafe() {
		return isSafe;
	}
	
	private static void setisSafe(int safe){
		isSafe = safe;
	}
	
	public static void startDetection() {
		try {
			RuntimeDetectJni.startRuntimeDetection();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
