/*
 * Serializable record of client device and app details, with a nested Location for coordinates and
 * administrative region; every field is public and mutable.
 */
package com.quavitia.framework.app;

import java.io.Serializable;

public class ClientInfo implements Serializable {

    private static final long serialVersionUID = -8781990290935651443L;
    
    public String imsi;

    public String platform;

    public String channel;

    public String deviceid;

    public String model;

    public String screensize;

    public String version;

    public String appname;

    public String osVersion;

    /**
     * Created with each ClientInfo, so location fields can be set without a null check.
     */
    public Location local = new Location();

    public class Location {
        public String longitude;		//经度
        public String latitude;			//纬度
        public String province;
        public String city;
        public String district;
        public String nearByHasAirportCity;
    }
}
