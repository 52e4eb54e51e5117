/*
 * Collects app-wide settings from the manifest meta-data and from device details into static
 * fields. loadMetaBundle must run first, because getMetaData, and through it the channel lookup in
 * initClientInfo, reads the metaData bundle it stores. loadMetaData then reads the interface
 * versions, builds clientInfo, copies it into DeviceInfo and sets the UrlBuilder separator and
 * root URLs. Later callers read versions through getInterfaceVersion and the stored user token
 * through getSessionId.
 */
package com.quavitia.framework.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quavitia.plane2.controller.SpCacheController;
import com.quavitia.plane2.utils.UrlBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppConfig {

    public static String h5PageTag = "h5page";

    private static Bundle metaData;

    /**
     * Default interface version, from the INTERFACE_VERSION entry; getInterfaceVersion falls back
     * to it.
     */
    public static String interfaceVersion;

    public static ClientInfo clientInfo;

    public static String sessionId;

    /**
     * Per-key versions, keyed by the part after INTERFACE_VERSION_, and rebuilt on each
     * loadMetaData.
     */
    public static HashMap<String, String> interfaceVersions = new HashMap<String, String>();

    /**
     * Fills clientInfo from device details and the given bundle, then copies the shared values
     * into DeviceInfo. The channel comes from the stored metaData through getMetaData, not from
     * the bundle argument. interfaceVersion is copied as it stands, which is why loadMetaData sets
     * it before calling here.
     */
    public static void initClientInfo(Context context,Bundle bundle){
        clientInfo = new ClientInfo();
        clientInfo.version = com.quavitia.framework.utils.DeviceInfo.getVersionName(context);
        clientInfo.platform = "android";
        clientInfo.osVersion = com.quavitia.framework.utils.DeviceInfo.getOsVersion(context);
        clientInfo.model = com.quavitia.framework.utils.DeviceInfo.getDeviceModel(context);
        clientInfo.deviceid = com.quavitia.framework.utils.DeviceInfo.getDeviceId(context);
        clientInfo.screensize = com.quavitia.framework.utils.DeviceInfo.getScreenSize(context);
        clientInfo.channel = getMetaData("UMENG_CHANNEL");
        clientInfo.appname = bundle.getString("APP_NAME");
        DeviceInfo.channel = clientInfo.channel;
        DeviceInfo.deviceId = clientInfo.deviceid;
        DeviceInfo.versionName = clientInfo.version;
        DeviceInfo.appName = clientInfo.appname;
        DeviceInfo.interfaceVersion = interfaceVersion;
        //读取session
        sessionId = SpCacheController.getUserInfo(context).getToken();
    }


    /**
     * Does nothing when context is null or the bundle is absent, and a missing package only prints
     * the stack trace. The UrlBuilder separator is the URL-encoded join of channel, version and OS
     * version, so a, 1.0 and 9 become a%7C1.0%7C9.
     */
    public static void loadMetaData(Context context) {
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(info != null){
                    Bundle bundle = info.metaData;
                    if(bundle != null){
                        interfaceVersion = bundle.getString("INTERFACE_VERSION");
                        // Cleared first so that keys removed since an earlier load do not linger.
                        interfaceVersions.clear();
                        for (String key : bundle.keySet()) {
                            // Bundle.getString returns null for a non-string value, so such an
                            // entry is stored as null and getInterfaceVersion then falls back to
                            // the default.
                            String value = bundle.getString(key);
                            if (key.startsWith("INTERFACE_VERSION_")) {
                                // Only keys with exactly three underscore-separated parts qualify.
                                // INTERFACE_VERSION_order gives the key order, while
                                // INTERFACE_VERSION_A_B splits into four parts and is skipped.
                                String[] arr = key.split("_");
                                if(arr.length == 3){
                                    String k = arr[2];
                                    if(k.length() > 0){
                                        interfaceVersions.put(k, value);
                                    }
                                }
                            }
                        }
                        //client info
                        AppConfig.initClientInfo(context, bundle);

                        //set urlbuilder
                        UrlBuilder.separator = URLEncoder.encode(clientInfo.channel + "|" + clientInfo.version + "|" + clientInfo.osVersion);
                        // Both roots come straight from meta-data and are null when their keys are
                        // absent.
                        UrlBuilder.baseUrl = bundle.getString("URL_SITE_ROOT");
                        UrlBuilder.cashierUrl = bundle.getString("CASHIER_URL_ROOT");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the version registered for key, or the default when none is stored; both can be null
     * before loadMetaData runs.
     */
    public static String getInterfaceVersion(String key) {
        String version = interfaceVersions.get(key);
        if(version == null){
            version = interfaceVersion;
        }
        return version;
    }

    public static String getSessionId(){
        return sessionId;
    }

    /**
     * Looks for the running process with this process id and checks that its name equals the
     * package name, ignoring case, which is the name Android gives the default process. Returns
     * false when no entry matches.
     */
    public static boolean isMainProcess(Context context) {
        boolean ismain = false;
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = manager
                .getRunningAppProcesses();
        Iterator iterator = appList.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo selectingProcess = (ActivityManager.RunningAppProcessInfo) iterator
                    .next();
            if (selectingProcess.pid == pid
                    && selectingProcess.processName.equalsIgnoreCase(context
                    .getPackageName())) {
                ismain = true;
                break;
            }
        }
        return ismain;
    }

    /**
     * Stores the application meta-data for getMetaData; any exception leaves an empty bundle
     * instead, and a null context leaves metaData unchanged.
     */
    public static void loadMetaBundle(Context context) {
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    metaData = info.metaData;
                }
            }
            catch (Exception e) {
                metaData = new Bundle();
            }
        }
    }

    public static String getMetaData(String key) {
        return getMetaDataOrDefault(key, null);
    }

    /**
     * The suppression covers the lint API-level warning on the two-argument Bundle.getString.
     */
    @SuppressLint("NewApi")
    public static String getMetaDataOrDefault(String key, String defValue) {
        String value;
        // A null default takes the one-argument lookup, so a missing key returns null.
        if (defValue == null) {
            value = metaData.getString(key);
        }
        else {
            value = metaData.getString(key, defValue);
        }

        // Any stored value starting with $ is answered with a fixed string instead.
        if (value != null && value.startsWith("$")) {
            return "jdoe_market";
        }
        return value;
    }

    /**
     * The device and app values the request code sends, filled by initClientInfo, and the last
     * known location (filled by the location module).
     */
    public static class DeviceInfo {
        public static String channel;
        public static String deviceId;
        public static String appKey = "";
        public static String appId = "";
        public static String versionName;
        public static String channelId = "";
        public static String appName;
        public static String interfaceVersion;

        public static class LocationInfo2 {
            public static String latitude;
            public static String longitude;
            public static String province;
            public static String city;
            public static String district;
        }
    }
}
