/*
 * Holds one flight of a one-way list as read from a JSON reply: each private field takes the JSON
 * key of the same name, and plain getters and setters expose them. The three int flags hasMeals,
 * shared and update are exposed only as booleans that test for the value 1. Stop-over cities sit
 * in a list of the nested DuringCity, two of whose fields map underscored keys through Gson's
 * SerializedName. Both classes are Serializable, so a flight with its stops can be passed on
 * whole.
 */
package com.quavitia.plane2.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One flight of the one-way flight list (getflightwiththreecode). Flags come as 1/0 ints and are
 * read as booleans.
 */
public class PlaneFlight2 implements Serializable {
    private String fn;
    private String shareFn;
    private String co;
    private String coName;
    private String dis;
    /**
     * Held as an int, so the reply must give a whole number here; a value such as 12.5 can't be
     * read into this field.
     */
    private int price;
    private int status;
    private String planeCode;
    private String planeType;
    /**
     * An int like price, so a rate sent with a fraction can't be read into it.
     */
    private int punctualRate;
    /**
     * A count kept apart from stops: nothing here ties it to stops.size(), so the two can
     * disagree, e.g. stopTimes 1 with stops null when the reply leaves out the list.
     */
    private int stopTimes;
    /**
     * Left null when the reply has no stops key, since the field has no default value; check it
     * before iterating.
     */
    private ArrayList<DuringCity> stops;
    private String ticket;
    private String otaSign;
    private String iconUrl;
    /**
     * Kept as the reply's text; no duration arithmetic happens here.
     */
    private String duringTime;
    private String sAirport;
    private String aAirport;
    private String sAirportName;
    private String aAirportName;
    private String sStation;
    private String aStation;
    /**
     * Departure and arrival times stay text, with no parsing or time-zone handling in this class.
     */
    private String sTime;
    private String aTime;
    /**
     * Raw 1/0 flag from the reply; read it through hasMeals(), which treats only 1 as true.
     */
    private int hasMeals;
    private int shared;
    private int update;

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getShareFn() {
        return shareFn;
    }

    public void setShareFn(String shareFn) {
        this.shareFn = shareFn;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getCoName() {
        return coName;
    }

    public void setCoName(String coName) {
        this.coName = coName;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPlaneCode() {
        return planeCode;
    }

    public void setPlaneCode(String planeCode) {
        this.planeCode = planeCode;
    }

    public String getPlaneType() {
        return planeType;
    }

    public void setPlaneType(String planeType) {
        this.planeType = planeType;
    }

    public int getPunctualRate() {
        return punctualRate;
    }

    public void setPunctualRate(int punctualRate) {
        this.punctualRate = punctualRate;
    }

    public int getStopTimes() {
        return stopTimes;
    }

    public void setStopTimes(int stopTimes) {
        this.stopTimes = stopTimes;
    }

    public ArrayList<DuringCity> getStops() {
        return stops;
    }

    public void setStops(ArrayList<DuringCity> stops) {
        this.stops = stops;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getOtaSign() {
        return otaSign;
    }

    public void setOtaSign(String otaSign) {
        this.otaSign = otaSign;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDuringTime() {
        return duringTime;
    }

    public void setDuringTime(String duringTime) {
        this.duringTime = duringTime;
    }

    public String getsAirport() {
        return sAirport;
    }

    public void setsAirport(String sAirport) {
        this.sAirport = sAirport;
    }

    public String getaAirport() {
        return aAirport;
    }

    public void setaAirport(String aAirport) {
        this.aAirport = aAirport;
    }

    public String getsAirportName() {
        return sAirportName;
    }

    public void setsAirportName(String sAirportName) {
        this.sAirportName = sAirportName;
    }

    public String getaAirportName() {
        return aAirportName;
    }

    public void setaAirportName(String aAirportName) {
        this.aAirportName = aAirportName;
    }

    public String getsStation() {
        return sStation;
    }

    public void setsStation(String sStation) {
        this.sStation = sStation;
    }

    public String getaStation() {
        return aStation;
    }

    public void setaStation(String aStation) {
        this.aStation = aStation;
    }

    public String getsTime() {
        return sTime;
    }

    public void setsTime(String sTime) {
        this.sTime = sTime;
    }

    public String getaTime() {
        return aTime;
    }

    public void setaTime(String aTime) {
        this.aTime = aTime;
    }

    /**
     * True only for exactly 1: a stored 0, 2 or -1 all give false, and a reply without the key
     * leaves the int at 0, so false.
     */
    public boolean hasMeals() {
        return hasMeals == 1;
    }

    /**
     * Takes the raw int, not a boolean; pass 1 to make hasMeals() return true, since any other
     * value reads as false.
     */
    public void setHasMeals(int hasMeals) {
        this.hasMeals = hasMeals;
    }

    /**
     * Same 1-only test as hasMeals(): 1 gives true, and 0 or any other number gives false.
     */
    public boolean isShared() {
        return shared == 1;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }

    /**
     * Same 1-only test; an absent key leaves 0 and reads as false.
     */
    public boolean isUpdate() {
        return update == 1;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    /**
     * 经停城市
     */
    public static class DuringCity implements Serializable {
        /**
         * The field name keeps its underscore because it is matched to the JSON key stop_city by
         * name, with no SerializedName.
         */
        private String stop_city;
        /**
         * Maps the underscored key arrive_time onto a camel-case field; the field may be renamed,
         * but the annotation value must stay equal to the key.
         */
        @SerializedName("arrive_time")
        private String arriveTime;
        @SerializedName("depart_time")
        private String departTime;

        public String getStop_city() {
            return stop_city;
        }

        public void setStop_city(String stop_city) {
            this.stop_city = stop_city;
        }

        public String getArriveTime() {
            return arriveTime;
        }

        public void setArriveTime(String arriveTime) {
            this.arriveTime = arriveTime;
        }

        public String getDepartTime() {
            return departTime;
        }

        public void setDepartTime(String departTime) {
            this.departTime = departTime;
        }
    }
}
