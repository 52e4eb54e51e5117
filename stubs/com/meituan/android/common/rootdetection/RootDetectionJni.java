/*
 * Stand-in for the Meituan SDK's native root detection (the native library is served by no
 * registry): detects nothing, so RootDetectionProcessor keeps its "not rooted" values.
 */
package com.meituan.android.common.rootdetection;

class RootDetectionJni {

    static void startRootDetection() {
    }
}
