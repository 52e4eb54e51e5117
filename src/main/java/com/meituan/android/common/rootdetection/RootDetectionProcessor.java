package com.meituan.android.common.rootdetection;

/**
 * Holds detection results. Both values stay 0 until the private setters run, and WelmeDex treats
 * any value above 0 as positive.
 */
public class RootDetectionProcessor {
	private static int isRoot = 0;
	private static int hasMalWare = 0;

	public static int getHasMalWare() {
		return hasMalWare;
	}

	public static int getIsRoot() {
		return isRoot;
	}

	private static void setIsRoot(int root) {
		isRoot = root;
	}

	private static void setHasMalWare(int malware) {
		hasMalWare = malware;
	}

	public static void startDetection() {
		try {
			RootDetectionJni.startRootDetection();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
