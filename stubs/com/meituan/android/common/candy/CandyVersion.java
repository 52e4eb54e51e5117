/*
 * Stand-in for the Meituan SDK's signature versions (served by no registry).
 */
package com.meituan.android.common.candy;

public enum CandyVersion {
    Ver1_1
}
