package com.quavitia.plane2.utils;

/**
 * Meizu SmartBar: devices that have it say so through Build.hasSmartBar(), which other devices
 * lack; {@link ActionBarUtils#isMeizu()} asks the platform.
 */
public class SmartBarUtils {

    public static boolean hasSmartBar() {
        return ActionBarUtils.isMeizu();
    }
}
