/*
 * Stand-in for Baidu's map search SDK (served by no registry): a geocoding result; the stand-in
 * MKSearch never produces one.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
    public static final int MK_GEOCODE = 0;
    public static final int MK_REVERSEGEOCODE = 1;

    public int type;
    public GeoPoint geoPt;
    public MKGeocoderAddressComponent addressComponents;
}
