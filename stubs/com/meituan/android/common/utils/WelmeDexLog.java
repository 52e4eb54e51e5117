/*
 * Stand-in for the Meituan SDK's error reporter (served by no registry): reports nothing.
 */
package com.meituan.android.common.utils;

public class WelmeDexLog {

    public static void report(Throwable t) {
    }
}
