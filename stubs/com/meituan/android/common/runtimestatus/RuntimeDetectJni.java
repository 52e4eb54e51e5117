/*
 * Stand-in for the Meituan SDK's native runtime check (the native library is served by no
 * registry): detects nothing, so RuntimeDetectProcessor keeps its "safe" value.
 */
package com.meituan.android.common.runtimestatus;

class RuntimeDetectJni {

    static void startRuntimeDetection() {
    }
}
