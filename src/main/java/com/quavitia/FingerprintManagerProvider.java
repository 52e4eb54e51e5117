/*
 * Builds one process-wide FingerprintManager whose info provider answers each query from fixed
 * strings, the device clock, the shared client configuration and a shared accelerometer list.
 * getFingerprintManager returns null until init has run, and each later init replaces the
 * instance. Other code feeds sensor samples by adding to the public list, which the provider hands
 * out by reference on every request.
 */
package com.quavitia;

import android.content.Context;
import android.text.TextUtils;

import com.quavitia.framework.app.AppConfig;
import com.quavitia.framework.utils.CommonUtils;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;

import java.util.ArrayList;
import java.util.List;

public final class FingerprintManagerProvider {
    /**
     * volatile so that a thread calling the getter sees the instance assigned by init on another
     * thread.
     */
    private static volatile FingerprintManager fingerprintManager;

    /**
     * The same list object is returned to the manager on each request; ArrayList does no locking
     * of its own, so writers and the reading manager must coordinate themselves.
     */
    public final static List<AccelerometerInfo> accelerometerInfoList = new ArrayList<>();

    public static FingerprintManager getFingerprintManager() {
        return fingerprintManager;
    }

    public static void init(final Context context) {
       // The getters read AppConfig each time they are called, not once at init.
       fingerprintManager = new FingerprintManager(context, new FingerprintInfoProvider() {

            @Override
            public long  serverCurrentTimeMillions() {
                // 系统当前时间戳  单位：毫秒
                return System.currentTimeMillis();
            }

            @Override
            public String  getMagicNumber() {
                return "469328129";
            }

            @Override
            public String getPushToken() {
                return null;
            }

            @Override
            public String getChannel() {
                return AppConfig.clientInfo.channel;
            }

            @Override
            public LocationInfo getCachedLocation() {
                // Stays null when latitude is null or empty, or when either coordinate fails to
                // parse, e.g. latitude "abc" or longitude "" throws NumberFormatException and is
                // swallowed.
                LocationInfo locationInfo = null;
                if(!TextUtils.isEmpty(AppConfig.clientInfo.local.latitude)){
                    try {
                        double dx= Double.parseDouble(AppConfig.clientInfo.local.latitude);
                        double dy=Double.parseDouble(AppConfig.clientInfo.local.longitude);
                        locationInfo = new LocationInfo(dx, dy);
                    } catch (NumberFormatException e) {
                    }
                }
                return locationInfo;
            }

            @Override
            public List<AccelerometerInfo> getAccelerometerInfoList() {
                return accelerometerInfoList;
            }

            @Override
            public String getUUID() {
                // Delegates to CommonUtils on every call, so the value follows whatever that
                // helper returns at that moment.
                return CommonUtils.getUUID();
            }

            @Override
            public String source(){
                return "DP";
            }

            @Override
            public String business(){
                return "DP";
            }

            @Override
            public String dpid(){
                return "DP";
            }

            @Override
            public String key() {
                return "YOUR_KEY";
            }
        });
    }

}
