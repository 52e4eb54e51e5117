/*
 * Stand-in for the Meituan SDK's emulator detection (its native part is served by no registry):
 * detects nothing; the result stays 0 (a real device) with no details.
 */
package com.meituan.android.common.emulatordetection;

public class EmulatorDetectionProcessor {

    public static void startDetection() {
    }

    public static int getIsEmulator() {
        return 0;
    }

    public static String getEmulatorInfo() {
        return "";
    }
}
