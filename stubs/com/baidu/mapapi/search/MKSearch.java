/*
 * Stand-in for Baidu's map search (served by no registry): there is no Baidu map service, so no
 * search starts (the calls answer -1, as the SDK does for a search it can't send) and no result
 * reaches the listener.
 */
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

    public boolean init(BMapManager manager, MKSearchListener listener) {
        return false;
    }

    public int geocode(String address, String city) {
        return -1;
    }

    public int reverseGeocode(GeoPoint point) {
        return -1;
    }

    public void destory() {
    }
}
