package com.quavitia.plane2.utils;

import android.app.ActionBar;
import android.os.Build;

/**
 * Meizu devices carry a SmartBar below the screen; there the main screen puts its action bar tabs.
 */
public class ActionBarUtils {

    /**
     * True on a device with a SmartBar (the platform then offers Build.hasSmartBar()).
     */
    public static boolean isMeizu() {
        try {
            return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMeizuDevice() {
        return isMeizu();
    }

    /**
     * Shows the action bar tabs at the bottom, in the SmartBar, where the platform can.
     */
    public static void setTabsAtBottom(ActionBar actionBar, boolean bottom) {
        try {
            actionBar.getClass().getMethod("setTabsShowAtBottom", boolean.class).invoke(actionBar, bottom);
        } catch (Exception e) {
        }
    }
}
