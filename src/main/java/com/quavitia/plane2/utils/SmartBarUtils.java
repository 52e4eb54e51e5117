package com.quavitia.plane2.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Meizu SmartBar: devices that have it say so through Build.hasSmartBar(), which other devices
 * lack.
 */
public class SmartBarUtils {

    public static boolean hasSmartBar() {
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }
}
