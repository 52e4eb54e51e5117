/*
 * Gathers values that describe the app, device and network, read from Android system services,
 * Build, package info or AppConfig meta-data. getDeviceId alone keeps state, in a private
 * preferences file.
 */
package com.quavitia.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.quavitia.framework.app.AppConfig;

/**
 * 设备与应用信息: version, OS, model, device id, screen, channel, app name, network, server.
 */
public class DeviceInfo {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry gives an empty string rather than an exception.
            return "";
        }
    }

    /**
     * The context is unused here and in getDeviceModel; both read Build.
     */
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * ANDROID_ID, or, where the device has none, an id made once for this install.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back when ANDROID_ID is null or empty; the id stored under "uuid" is reused, so
        // the value stays the same until the app's data is cleared.
        if (id == null || id.length() == 0) {
            android.content.SharedPreferences pref = context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
            id = pref.getString("uuid", null);
            if (id == null) {
                // A random UUID without dashes is 32 hex characters; commit writes it
                // synchronously, so a call right after reads it back.
                id = java.util.UUID.randomUUID().toString().replace("-", "");
                pref.edit().putString("uuid", id).commit();
            }
        }
        return id;
    }

    /** width*height in pixels */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example 1080*1920, width first.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getChannel(Context context) {
        return AppConfig.getMetaData("UMENG_CHANNEL");
    }

    public static String getAppName(Context context) {
        return AppConfig.getMetaData("APP_NAME");
    }

    /** "wifi", "mobile", ... or "none" */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service or no active network gives "none"; otherwise the type name is
        // lower-cased, so "WIFI" becomes "wifi".
        return info == null ? "none" : info.getTypeName().toLowerCase();
    }

    /** The site root the app talks to. */
    public static String getServer(Context context) {
        return AppConfig.getMetaData("URL_SITE_ROOT");
    }

    /** The client info as JSON. */
    public static String getClientInfo(Context context) {
        // A new Gson on each call serialises whatever AppConfig.clientInfo holds at that moment.
        return new Gson().toJson(AppConfig.clientInfo);
    }
}
