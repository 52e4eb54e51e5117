/*
 * Gathers the device, system and app values of a session through static getters, most of them
 * handed to DeviceInfo and a few read from the platform directly. The app key and channel are
 * process-wide static state: setAPPK and setChannel store them, getCategory returns the key, and
 * getChannel prefers the stored channel over DeviceInfo's.
 */
package com.quavitia.framework.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * System and app values of the analytics session line; the app key and channel are the ones the
 * tracked screens hand in.
 */
public class KxSysInfoUtils {

    /**
     * Starts as "" so getCategory gives "" rather than null before setAPPK runs.
     */
    private static String appk = "";
    /**
     * Null until setChannel is called; while null, getChannel asks DeviceInfo, and setting it back
     * to null restores that fallback.
     */
    private static String channel;

    public static void setAPPK(String key) {
        appk = key;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getDeviceId1(Context context) {
        // Reads ANDROID_ID straight from the secure settings instead of going through DeviceInfo
        // as getDeviceId does.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppname(Context context) {
        return DeviceInfo.getAppName(context);
    }

    public static String getCategory() {
        return appk;
    }

    public static String getChannel(Context context) {
        return channel != null ? channel : DeviceInfo.getChannel(context);
    }

    public static String getOsVersion(Context context) {
        return DeviceInfo.getOsVersion(context);
    }

    public static String getSDKVersion(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getPhoneType(Context context) {
        return DeviceInfo.getDeviceModel(context);
    }

    public static String getLocal(Context context) {
        return Locale.getDefault().toString();
    }

    public static String getDisplayScreenResolution(Context context) {
        return DeviceInfo.getScreenSize(context);
    }

    public static String getSIMType(Context context) {
        // getSystemService can give null where telephony isn't available; that case returns "".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperatorName();
    }

    public static String getNetType(Context context) {
        return DeviceInfo.getNetworkType(context);
    }

    public static String getVersionName(Context context) {
        return DeviceInfo.getVersionName(context);
    }
}
