/*
 * Wraps the reply to the one-way order-detail request, whose data is a PlaneOrderDetail. That
 * detail nests the flight, the fares, the agency, the contact, the passengers and the receiver.
 * Field names follow the reply keys, so most are lowercase run-together words with plain getters
 * and setters; a few Flight fields have getters only. PlaneRound1stCheckPrice.config reads the
 * detail's order id, session id, static price and static data. Passengers inherit a check flag
 * from Plane2stCheckPrice.Plane2stPassenger, which clearPassengerSelect resets on each of them.
 */
package com.quavitia.plane2.eventbus;

import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.bean.Plane1stCheckPriceBase;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.bean.PlaneFlight2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 单程机票订单详情 (newgetorderdetail): the order with its flight, fares, agency, contact,
 * passengers and receiver. Amounts and status numbers come as text.
 */
public class NewGetOrderDetailEvent extends BaseResponseBean<NewGetOrderDetailEvent.PlaneOrderDetail> {

    /**
     * The order body the response carries; its field names must stay as they are to keep matching
     * the reply keys.
     */
    public static class PlaneOrderDetail implements Serializable {
        /**
         * Copied by PlaneRound1stCheckPrice.config into its own sessid.
         */
        private String sessid;
        /**
         * Also copied by PlaneRound1stCheckPrice.config, into its orderid.
         */
        private String orderid;
        private String siteno;
        private String pnr;
        /**
         * The status as display text; the number-like code sits apart in orderstatusno, and both
         * are strings.
         */
        private String orderstatus;
        private String orderstatusno;
        /**
         * The amounts are strings: parse them before comparing or summing, since string order puts
         * "100" before "99".
         */
        private String orderamount;
        private String orderrealamount;
        private String payamount;
        /**
         * Ready-made texts for display; nothing here derives them from the amounts.
         */
        private String adultpricetext;
        private String childpricetext;
        private String insurancetext;
        private String expresstext;
        /**
         * A JSON boolean, unlike the text flags elsewhere in this reply such as hasfood.
         */
        private boolean canpost;
        /**
         * The booked flight; null when the reply has no flightinfo key.
         */
        private Flight flightinfo;
        /**
         * Typed with the second-step price class; PlaneRound1stCheckPrice.config hands it to
         * Plane1stPrice.config.
         */
        private Plane2stCheckPrice.Plane2stPrice staticprice;
        /**
         * Assigned as is to staticdata by PlaneRound1stCheckPrice.config, with no copy.
         */
        private Plane1stCheckPriceBase.StaticData staticdata;
        /**
         * The agency of the order; null when the reply leaves it out.
         */
        private OTA otainfo;
        private Contact contactsinfo;
        /**
         * May be null; clearPassengerSelect checks for that before looping.
         */
        private List<Passenger> passengerinfo;
        /**
         * The delivery receiver, typed as the receiver of the second-step request.
         */
        private Receiver receiverinfo;

        public String getSessid() {
            return sessid;
        }

        public void setSessid(String sessid) {
            this.sessid = sessid;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getSiteno() {
            return siteno;
        }

        public void setSiteno(String siteno) {
            this.siteno = siteno;
        }

        public String getPnr() {
            return pnr;
        }

        public void setPnr(String pnr) {
            this.pnr = pnr;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public void setOrderstatus(String orderstatus) {
            this.orderstatus = orderstatus;
        }

        public String getOrderstatusno() {
            return orderstatusno;
        }

        public void setOrderstatusno(String orderstatusno) {
            this.orderstatusno = orderstatusno;
        }

        public String getOrderamount() {
            return orderamount;
        }

        public void setOrderamount(String orderamount) {
            this.orderamount = orderamount;
        }

        public String getOrderrealamount() {
            return orderrealamount;
        }

        public void setOrderrealamount(String orderrealamount) {
            this.orderrealamount = orderrealamount;
        }

        public String getPayamount() {
            return payamount;
        }

        public void setPayamount(String payamount) {
            this.payamount = payamount;
        }

        public String getAdultpricetext() {
            return adultpricetext;
        }

        public void setAdultpricetext(String adultpricetext) {
            this.adultpricetext = adultpricetext;
        }

        public String getChildpricetext() {
            return childpricetext;
        }

        public void setChildpricetext(String childpricetext) {
            this.childpricetext = childpricetext;
        }

        public String getInsurancetext() {
            return insurancetext;
        }

        public void setInsurancetext(String insurancetext) {
            this.insurancetext = insurancetext;
        }

        public String getExpresstext() {
            return expresstext;
        }

        public void setExpresstext(String expresstext) {
            this.expresstext = expresstext;
        }

        /**
         * Returns the field unchanged; a reply without canpost leaves it false.
         */
        public boolean isCanpost() {
            return canpost;
        }

        public void setCanpost(boolean canpost) {
            this.canpost = canpost;
        }

        public Flight getFlightinfo() {
            return flightinfo;
        }

        public void setFlightinfo(Flight flightinfo) {
            this.flightinfo = flightinfo;
        }

        public Plane2stCheckPrice.Plane2stPrice getStaticprice() {
            return staticprice;
        }

        public void setStaticprice(Plane2stCheckPrice.Plane2stPrice staticprice) {
            this.staticprice = staticprice;
        }

        public Plane1stCheckPriceBase.StaticData getStaticdata() {
            return staticdata;
        }

        public void setStaticdata(Plane1stCheckPriceBase.StaticData staticdata) {
            this.staticdata = staticdata;
        }

        public OTA getOtainfo() {
            return otainfo;
        }

        public void setOtainfo(OTA otainfo) {
            this.otainfo = otainfo;
        }

        public Contact getContactsinfo() {
            return contactsinfo;
        }

        public void setContactsinfo(Contact contactsinfo) {
            this.contactsinfo = contactsinfo;
        }

        public List<Passenger> getPassengerinfo() {
            return passengerinfo;
        }

        public void setPassengerinfo(List<Passenger> passengerinfo) {
            this.passengerinfo = passengerinfo;
        }

        public Receiver getReceiverinfo() {
            return receiverinfo;
        }

        public void setReceiverinfo(Receiver receiverinfo) {
            this.receiverinfo = receiverinfo;
        }

        /** Unchecks every passenger (the refund and rebook pages check the ones they act on). */
        public void clearPassengerSelect() {
            // A null list is skipped; each passenger's check flag is then set to false in list
            // order, and nothing else changes.
            if (passengerinfo != null) {
                for (Passenger p : passengerinfo) {
                    p.setChecked(false);
                }
            }
        }
    }

    /** The flight of the order; date is in epoch milliseconds. */
    public static class Flight implements Serializable {
        /**
         * Epoch milliseconds; a reply without the key leaves 0.
         */
        private long date;
        private String depart;
        private String arrive;
        private String departtime;
        private String arrivetime;
        /**
         * Airport and station are separate texts, and neither is derived from the other.
         */
        private String departairport;
        private String arriveairport;
        private String departstation;
        private String arrivestation;
        private String coname;
        private String fn;
        private String sharefn;
        private String planecode;
        private String seatspace;
        private String seatspacecode;
        private String flighttime;
        private String flightdistance;
        /**
         * Text, unlike the 1/0 int that PlaneFlight2 uses for meals, so test it as a string.
         */
        private String hasfood;
        /**
         * Reuses PlaneFlight2.DuringCity, so each stop is read with the same keys: stop_city,
         * arrive_time and depart_time.
         */
        private List<PlaneFlight2.DuringCity> stops;

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public String getDepart() {
            return depart;
        }

        public void setDepart(String depart) {
            this.depart = depart;
        }

        public String getArrive() {
            return arrive;
        }

        public void setArrive(String arrive) {
            this.arrive = arrive;
        }

        public String getDeparttime() {
            return departtime;
        }

        public void setDeparttime(String departtime) {
            this.departtime = departtime;
        }

        public String getArrivetime() {
            return arrivetime;
        }

        public void setArrivetime(String arrivetime) {
            this.arrivetime = arrivetime;
        }

        public String getDepartairport() {
            return departairport;
        }

        public void setDepartairport(String departairport) {
            this.departairport = departairport;
        }

        public String getArriveairport() {
            return arriveairport;
        }

        public void setArriveairport(String arriveairport) {
            this.arriveairport = arriveairport;
        }

        public String getDepartstation() {
            return departstation;
        }

        public void setDepartstation(String departstation) {
            this.departstation = departstation;
        }

        public String getArrivestation() {
            return arrivestation;
        }

        public void setArrivestation(String arrivestation) {
            this.arrivestation = arrivestation;
        }

        public String getConame() {
            return coname;
        }

        public void setConame(String coname) {
            this.coname = coname;
        }

        public String getFn() {
            return fn;
        }

        public void setFn(String fn) {
            this.fn = fn;
        }

        public String getSharefn() {
            return sharefn;
        }

        public void setSharefn(String sharefn) {
            this.sharefn = sharefn;
        }

        public String getPlanecode() {
            return planecode;
        }

        public void setPlanecode(String planecode) {
            this.planecode = planecode;
        }

        public String getSeatspace() {
            return seatspace;
        }

        public void setSeatspace(String seatspace) {
            this.seatspace = seatspace;
        }

        public String getSeatspacecode() {
            return seatspacecode;
        }

        public void setSeatspacecode(String seatspacecode) {
            this.seatspacecode = seatspacecode;
        }

        public String getFlighttime() {
            return flighttime;
        }

        public void setFlighttime(String flighttime) {
            this.flighttime = flighttime;
        }

        public String getFlightdistance() {
            return flightdistance;
        }

        public void setFlightdistance(String flightdistance) {
            this.flightdistance = flightdistance;
        }

        public String getHasfood() {
            return hasfood;
        }

        public void setHasfood(String hasfood) {
            this.hasfood = hasfood;
        }

        public List<PlaneFlight2.DuringCity> getStops() {
            return stops;
        }

        public void setStops(List<PlaneFlight2.DuringCity> stops) {
            this.stops = stops;
        }

        /** The flight day as "yyyy-MM-dd" in the device zone. */
        public String getFormatDate() {
            // Builds a new SimpleDateFormat on each call, in the default locale and time zone.
            // With date 0, a zone west of UTC gives the day before the epoch day. Since
            // SimpleDateFormat isn't thread-safe, the instance made per call is never shared.
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(date));
        }

        /** Refund and change rules of the booked fare. */
        private String pd;
        /**
         * These three fields have getters but no setters, so they get their values from the reply
         * rather than from callers.
         */
        private String punctual_rate;
        private String planetype;

        public String getPd() {
            return pd;
        }

        public String getPunctual_rate() {
            return punctual_rate;
        }

        public String getPlanetype() {
            return planetype;
        }
    }

    /**
     * The contact person of the order, with name and phone number as text.
     */
    public static class Contact implements Serializable {
        private String name;
        private String phonenum;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhonenum() {
            return phonenum;
        }

        public void setPhonenum(String phonenum) {
            this.phonenum = phonenum;
        }
    }

    /** 代理商 of the order: name, codes (dm, backdm), mode and service phone. */
    public static class OTA implements Serializable {
        private String name;
        private String dm;
        private String backdm;
        /**
         * The mode as plain text; nothing here checks its value.
         */
        private String otamode;
        /**
         * The service phone as text; the underscore stays to match the reply key.
         */
        private String server_tel;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDm() {
            return dm;
        }

        public void setDm(String dm) {
            this.dm = dm;
        }

        public String getBackdm() {
            return backdm;
        }

        public void setBackdm(String backdm) {
            this.backdm = backdm;
        }

        public String getOtamode() {
            return otamode;
        }

        public void setOtamode(String otamode) {
            this.otamode = otamode;
        }

        public String getServer_tel() {
            return server_tel;
        }

        public void setServer_tel(String server_tel) {
            this.server_tel = server_tel;
        }
    }

    /** A passenger of the order; checked marks the ones a refund or rebook is for. */
    public static class Passenger extends Plane2stCheckPrice.Plane2stPassenger {
    }

    /**
     * Adds no members, so the order detail reads the receiver with the same fields as the
     * second-step request.
     */
    public static class Receiver extends Plane2stCheckPriceRequestBase.Plane2stReceiver {
    }
}
