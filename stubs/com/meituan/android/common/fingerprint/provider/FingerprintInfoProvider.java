/*
 * Stand-in for the Meituan fingerprint SDK (served by no registry): what the app tells the
 * fingerprint about itself.
 */
package com.meituan.android.common.fingerprint.provider;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;

import java.util.List;

public interface FingerprintInfoProvider {
    String business();

    List<AccelerometerInfo> getAccelerometerInfoList();

    String getChannel();

    LocationInfo getCachedLocation();

    String getMagicNumber();

    String getPushToken();

    String getUUID();

    String key();

    String source();

    long serverCurrentTimeMillions();

    String dpid();
}
