/*
 * Holds one shared, mutable app name with no default value.
 */
package com.quavitia.framework.app;

public class AppConstants {
    public static String appName;
}
