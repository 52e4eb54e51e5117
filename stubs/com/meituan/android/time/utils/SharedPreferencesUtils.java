/*
 * Stand-in for the Meituan time SDK's preference helper (served by no registry): saves an edit.
 */
package com.meituan.android.time.utils;

import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
