package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;

/**
 * 获取附近有机场的城市: data.city is the nearest city with an airport.
 */
public class GetNearbyAirPortCityEvent extends BaseResponseBean<GetNearbyAirPortCityEvent.NearbyCity> {

    public static class NearbyCity {
        private String city;

        public String getCity() {
            return city;
        }
    }
}
