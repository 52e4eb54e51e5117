/*
 * Stand-in for the Meituan fingerprint SDK (served by no registry): a cached location.
 */
package com.meituan.android.common.fingerprint.info;

public class LocationInfo {
    public final double latitude;
    public final double longitude;

    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
