/*
 * Builds a price-check response from a stored order detail. A PlaneOrderDetail goes through
 * config, which fills the inherited session, order, OTA and order-price fields, then the contact,
 * passengers, price and static data. A PlaneRoundOrderDetail is copied field by field in its own
 * newInstance, which rebuilds the price from the detail's static price. Passengers carry an
 * insurance map keyed aai and fdi, and the inherited insurance count and price getters read from
 * that map.
 */
package com.quavitia.plane2.bean;

import android.support.v4.util.ArrayMap;

import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.eventbus.PlaneDetailInsurance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 确认价格响应
 */
public class Plane2stCheckPrice extends Plane2stCheckPriceBase {

    /**
     * Set to an empty string by both construction paths; round-trip cabin codes go into price
     * instead.
     */
    private String seatspacecode;

    /**
     * Both paths add the source passenger objects without copying, so changing an entry here also
     * changes the passenger held by the order detail.
     */
    private List<Plane2stPassenger> passengerinfo;

    private Plane1stCheckPriceBase.StaticData staticdata;

    /**
     * From a PlaneOrderDetail this is the detail's own static price object; from a round-trip
     * detail it is a new Plane2stPrice filled by Plane2stPrice.config.
     */
    private Plane2stPrice price;

    private Plane2stContact linkmaninfo;

    /**
     * Assigns every field of this object and its base, so calling it again on a reused instance
     * replaces the old passengers and price instead of merging them. The detail, its OTA info, its
     * contacts and its passenger list must be non-null. Otherwise a NullPointerException stops the
     * call part-way, and the fields set before that point keep their new values.
     */
    public void config(NewGetOrderDetailEvent.PlaneOrderDetail orderDetail) {
        msg = "";
        sessid = orderDetail.getSessid();
        orderid = orderDetail.getOrderid();
        dm = orderDetail.getOtainfo().getDm();
        backdm = orderDetail.getOtainfo().getBackdm();
        siteno = orderDetail.getSiteno();
        pnr = orderDetail.getPnr();
        otamode = orderDetail.getOtainfo().getOtamode();

        // The new OrderPrice is bound to this object as its outer instance. Its config catches
        // parse errors and leaves the amounts at 0 instead of throwing.
        orderprice = new OrderPrice();
        orderprice.config(orderDetail);

        linkmaninfo = new Plane2stContact();
        linkmaninfo.config(orderDetail.getContactsinfo());

        // A new list on each call; an empty source list gives an empty, non-null passengerinfo.
        passengerinfo = new ArrayList<>();
        for (NewGetOrderDetailEvent.Passenger p : orderDetail.getPassengerinfo()) {
            passengerinfo.add(p);
        }

        // Stored by reference, unlike the round-trip path, which builds a new Plane2stPrice.
        price = orderDetail.getStaticprice();
        seatspacecode = "";
        staticdata = orderDetail.getStaticdata();
    }

    /**
     * Same as constructing an instance and calling config, with the same non-null requirements on
     * the detail.
     */
    public static Plane2stCheckPrice newInstance(NewGetOrderDetailEvent.PlaneOrderDetail orderDetail) {
        Plane2stCheckPrice result = new Plane2stCheckPrice();
        result.config(orderDetail);
        return result;
    }

    /**
     * Fills the fields directly instead of calling config, because the round-trip detail has
     * differently named getters (getOta, getContact, getPassengers, getStaticPrice) and its price
     * must be converted into a Plane2stPrice.
     */
    public static Plane2stCheckPrice newInstance(PlaneRoundOrderDetail orderDetail) {
        Plane2stCheckPrice result = new Plane2stCheckPrice();
        result.sessid = orderDetail.getSessid();
        result.backdm = orderDetail.getOta().getBackdm();
        result.dm = orderDetail.getOta().getDm();

        result.linkmaninfo = new Plane2stContact();
        result.linkmaninfo.config(orderDetail.getContact());

        result.msg = "";
        result.orderid = orderDetail.getOrderId();

        // OrderPrice and Plane2stPrice are inner classes, so this static method must bind them to
        // result with result.new; a plain new would not compile here.
        result.orderprice = result.new OrderPrice();
        result.orderprice.config(orderDetail);

        result.otamode = orderDetail.getOta().getOtamode();

        result.passengerinfo = new ArrayList<>();
        // Round-trip passengers have the same NewGetOrderDetailEvent.Passenger type as in config,
        // so both paths fill the same list type.
        for (NewGetOrderDetailEvent.Passenger p : orderDetail.getPassengers()) {
            result.passengerinfo.add(p);
        }

        result.pnr = orderDetail.getPnr();
        result.price = result.new Plane2stPrice();
        // config reads the static price at once, so a null static price throws a
        // NullPointerException here.
        result.price.config(orderDetail.getStaticPrice());

        result.seatspacecode = "";
        result.siteno = orderDetail.getSiteNo();
        result.staticdata = orderDetail.getStaticData();

        return result;

    }

    public static class Plane2stContact extends PlaneContact2 {

        /**
         * Only the name and phone number come from the source. sid and msg are set to empty
         * strings and address gets a new empty list, so no earlier values survive. A null contact
         * throws a NullPointerException on the first line.
         */
        public void config(NewGetOrderDetailEvent.Contact contact) {
            setName(contact.getName());
            setPhonenum(contact.getPhonenum());
            setSid("");
            setAddress(new ArrayList<String>());
            setMsg("");
        }

    }

    public static class Plane2stReceiver implements Serializable {
        private String name;
        private String address;
        private String postcode;
        private String phonenum;
    }

    /**
     * The overridden count and price getters take their values from the insurance map instead of
     * from the inherited state.
     */
    public static class Plane2stPassenger extends PlanePassenger2 {

        private String pkid;
        private String ticketid;
        private String packagetype;
        private String saleprice;
        private String originalsaleprice;

        private String pricestr;

        /**
         * The three deprecated fields still have getters and setters, but none of the insurance
         * getters read them; those getters read only the map.
         */
        @Deprecated
        private String insurancename;
        @Deprecated
        private String insuranceamount;
        @Deprecated
        private String insuranceid;
        /**
         * Looked up by the keys aai and fdi; a null map and a missing key both make the getters
         * below report no insurance.
         */
        private ArrayMap<String, PlaneDetailInsurance> insurance;



        protected PlaneDetailInsurance getAaiInsurance() {
            return insurance != null ? insurance.get("aai") : null;
        }

        protected PlaneDetailInsurance getFdiInsurance() {
            return insurance != null ? insurance.get("fdi") : null;
        }

        @Override
        public int getInsuranceaaicount() {
            PlaneDetailInsurance insurance = getAaiInsurance();
            return insurance != null ? insurance.getInsurancecount() : 0;
        }

        @Override
        public int getInsuranceaaiprice() {
            PlaneDetailInsurance insurance = getAaiInsurance();
            // The price text is parsed as a float and cast, which truncates toward zero: 45.9
            // gives 45 and -0.5 gives 0. A null or non-numeric price throws instead of returning
            // 0.
            return insurance != null ? (int) Float.parseFloat(insurance.getInsuranceprice()) : 0;
        }

        /**
         * Returns null, not an empty list, when there is no aai entry.
         */
        public List<String> getInsuranceaaisn() {
            PlaneDetailInsurance insurance = getAaiInsurance();
            return insurance != null ? insurance.getInsurancesn() : null;
        }

        @Override
        public int getInsurancefdicount() {
            PlaneDetailInsurance insurance = getFdiInsurance();
            return insurance != null ? insurance.getInsurancecount() : 0;
        }

        @Override
        public int getInsurancefdiprice() {
            PlaneDetailInsurance insurance = getFdiInsurance();
            // Same truncation as the aai price: 20.99 gives 20.
            return insurance != null ? (int) Float.parseFloat(insurance.getInsuranceprice()) : 0;
        }

        /**
         * Null when there is no fdi entry, like getInsuranceaaisn.
         */
        public List<String> getInsurancefdisn() {
            PlaneDetailInsurance insurance = getFdiInsurance();
            return insurance != null ? insurance.getInsurancesn() : null;
        }

        /**
         * Each new passenger passes null and 0 to both inherited buy methods, one for aai and one
         * for fdi; the superclass constructor has already run by this point.
         */
        public Plane2stPassenger() {
            buyAaiInsurance(null, 0);
            buyFdiInsurance(null, 0);
        }

        public String getPkid() {
            return pkid;
        }

        public void setPkid(String pkid) {
            this.pkid = pkid;
        }

        public String getPackagetype() {
            return packagetype;
        }

        public void setPackagetype(String packagetype) {
            this.packagetype = packagetype;
        }

        public String getInsurancename() {
            return insurancename;
        }

        public void setInsurancename(String insurancename) {
            this.insurancename = insurancename;
        }

        public String getInsuranceamount() {
            return insuranceamount;
        }

        public void setInsuranceamount(String insuranceamount) {
            this.insuranceamount = insuranceamount;
        }

        public String getInsuranceid() {
            return insuranceid;
        }

        public void setInsuranceid(String insuranceid) {
            this.insuranceid = insuranceid;
        }

        public String getTicketid() {
            return ticketid;
        }

        public void setTicketid(String ticketid) {
            this.ticketid = ticketid;
        }

        public String getSaleprice() {
            return saleprice;
        }

        public void setSaleprice(String saleprice) {
            this.saleprice = saleprice;
        }

        public String getOriginalsaleprice() {
            return originalsaleprice;
        }

        public void setOriginalsaleprice(String originalsaleprice) {
            this.originalsaleprice = originalsaleprice;
        }

        public String getPricestr() {
            return pricestr;
        }

        public void setPricestr(String pricestr) {
            this.pricestr = pricestr;
        }


    }

    public String getSeatspacecode() {
        return seatspacecode;
    }

    public void setSeatspacecode(String seatspacecode) {
        this.seatspacecode = seatspacecode;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Plane2stPassenger> getPassengerinfo() {
        return passengerinfo;
    }

    public void setPassengerinfo(List<Plane2stPassenger> passengerinfo) {
        this.passengerinfo = passengerinfo;
    }

    public Plane1stCheckPriceBase.StaticData getStaticdata() {
        return staticdata;
    }

    public void setStaticdata(Plane1stCheckPriceBase.StaticData staticdata) {
        this.staticdata = staticdata;
    }

    public Plane2stPrice getPrice() {
        return price;
    }

    public void setPrice(Plane2stPrice price) {
        this.price = price;
    }

    public Plane2stContact getLinkmaninfo() {
        return linkmaninfo;
    }

    public void setLinkmaninfo(Plane2stContact linkmaninfo) {
        this.linkmaninfo = linkmaninfo;
    }



    /**
     * Holds fares as unparsed text. seatspace and seatspacecode are set only through their
     * setters, because config fills only the leg-specific cabin fields.
     */
    public class Plane2stPrice implements Serializable {

        private String childprice;
        private String childnopackageprice;
        private String childfueltax;
        private String childairportfee;

        private String adultprice;
        private String adultnopackageprice;
        private String adultfueltax;
        private String adultairportfee;

        private String seatspacecode;
        private String seatspace;
        private String bseatspace;//返程舱位
        private String fseatspace;//去程舱位

        private String bseatspacecode;//返程舱位代码
        private String fseatspacecode;//去程舱位代码

        /**
         * Always copies the eight fare strings. A leg's cabin name and code are copied only when
         * that leg's data is present, so a trip with no return data leaves bseatspace and
         * bseatspacecode unchanged, which is null on a new instance.
         */
        public void config(PlaneRoundOrderDetail.PlaneRoundOrderDetailStaticPrice price) {
            setAdultairportfee(price.getAdultAirportFee());
            setChildairportfee(price.getChildAirportFee());
            setAdultfueltax(price.getAdultFuelTax());
            setChildfueltax(price.getChildFuelTax());
            setAdultnopackageprice(price.getAdultNoPackagePrice());
            setAdultprice(price.getAdultPrice());
            setChildnopackageprice(price.getChildNoPackagePrice());
            setChildprice(price.getChildPrice());

            if (price.getForwardData() != null) {
                setFseatspace(price.getForwardData().getSeatSpace());
                setFseatspacecode(price.getForwardData().getSeatSpaceCode());
            }

            if (price.getBackwardData() != null) {
                setBseatspace(price.getBackwardData().getSeatSpace());
                setBseatspacecode(price.getBackwardData().getSeatSpaceCode());
            }

        }

        public String getChildprice() {
            return childprice;
        }

        public void setChildprice(String childprice) {
            this.childprice = childprice;
        }

        public String getChildnopackageprice() {
            return childnopackageprice;
        }

        public void setChildnopackageprice(String childnopackageprice) {
            this.childnopackageprice = childnopackageprice;
        }

        public String getChildfueltax() {
            return childfueltax;
        }

        public void setChildfueltax(String childfueltax) {
            this.childfueltax = childfueltax;
        }

        public String getChildairportfee() {
            return childairportfee;
        }

        public void setChildairportfee(String childairportfee) {
            this.childairportfee = childairportfee;
        }

        public String getAdultprice() {
            return adultprice;
        }

        public void setAdultprice(String adultprice) {
            this.adultprice = adultprice;
        }

        public String getAdultnopackageprice() {
            return adultnopackageprice;
        }

        public void setAdultnopackageprice(String adultnopackageprice) {
            this.adultnopackageprice = adultnopackageprice;
        }

        public String getAdultfueltax() {
            return adultfueltax;
        }

        public void setAdultfueltax(String adultfueltax) {
            this.adultfueltax = adultfueltax;
        }

        public String getAdultairportfee() {
            return adultairportfee;
        }

        public void setAdultairportfee(String adultairportfee) {
            this.adultairportfee = adultairportfee;
        }

        public String getSeatspacecode() {
            return seatspacecode;
        }

        public void setSeatspacecode(String seatspacecode) {
            this.seatspacecode = seatspacecode;
        }

        public String getSeatspace() {
            return seatspace;
        }

        public void setSeatspace(String seatspace) {
            this.seatspace = seatspace;
        }

        public String getBseatspace() {
            return bseatspace;
        }

        public void setBseatspace(String bseatspace) {
            this.bseatspace = bseatspace;
        }

        public String getFseatspace() {
            return fseatspace;
        }

        public void setFseatspace(String fseatspace) {
            this.fseatspace = fseatspace;
        }

        public String getBseatspacecode() {
            return bseatspacecode;
        }

        public void setBseatspacecode(String bseatspacecode) {
            this.bseatspacecode = bseatspacecode;
        }

        public String getFseatspacecode() {
            return fseatspacecode;
        }

        public void setFseatspacecode(String fseatspacecode) {
            this.fseatspacecode = fseatspacecode;
        }
    }
}
