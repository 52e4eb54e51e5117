/*
 * Converts strings to numbers and returns the caller's default for null, empty or unparsable
 * input.
 */
package com.quavitia.plane2.utils;

import android.util.Log;

public class StringUtils {
    private static final String TAG = StringUtils.class.getSimpleName();

    public static int str2int(final String str, final int defaultValue) {
        int result = defaultValue;
        if (str != null && !str.isEmpty()) {
            try {
                // Parses in base 10, so 12 gives 12, while 12a or 1.5 logs a warning and keeps the
                // default.
                result = Integer.valueOf(str, 10);
            } catch (Exception e) {
                Log.w(TAG, str + " convert to int error!");
            }
        }
        return result;
    }

    public static float str2float(String original, float defaultValue) {
        float rs = defaultValue;
        if (original != null && !original.isEmpty()) {
            try {
                // 3.5 gives 3.5f, while abc logs a warning and keeps the default.
                rs = Float.valueOf(original);
            } catch (Exception e) {
                Log.w(TAG, original + " convert to float error!");
            }
        }
        return rs;
    }

}
