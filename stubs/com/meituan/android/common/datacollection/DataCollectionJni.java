/*
 * Stand-in for the Meituan SDK's native data packer (the native library is served by no
 * registry): packData hands the collected data on unpacked; no native hardware properties.
 */
package com.meituan.android.common.datacollection;

import android.content.Context;

import java.util.Arrays;

class DataCollectionJni {

    static byte[] packData(Context context, byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }

    static String getHWProperty(int which) {
        return "";
    }
}
