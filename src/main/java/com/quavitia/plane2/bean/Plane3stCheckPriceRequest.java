/*
 * Carries the fields of a price-check request through plain getters and setters. These include a
 * price object and a static-data object typed by two other price-check classes, and a raw JSON
 * object. The activity code sits in a small nested holder: setActcode wraps a code in a new
 * holder, and clearActCode removes both that holder and the activity type.
 */
package com.quavitia.plane2.bean;

import org.json.JSONObject;

public class Plane3stCheckPriceRequest {
    private String sessid;
    private String backdm;
    private String siteno;
    private String orderid;
    private String orderrealamount;
    private String orderamount;
    private String pnr;
    private String paytype;
    private String otamode;
    /**
     * Typed with nested classes of two other price-check types, so objects of those types can be
     * set here directly.
     */
    private Plane2stCheckPrice.Plane2stPrice price;
    private Plane1stCheckPrice.StaticData staticdata;
    private JSONObject ump;
    private String acttype;
    private Actparam actparam;

    public String getSessid() {
        return sessid;
    }

    public void setSessid(String sessid) {
        this.sessid = sessid;
    }

    public String getBackdm() {
        return backdm;
    }

    public void setBackdm(String backdm) {
        this.backdm = backdm;
    }

    public String getSiteno() {
        return siteno;
    }

    public void setSiteno(String siteno) {
        this.siteno = siteno;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderrealamount() {
        return orderrealamount;
    }

    public void setOrderrealamount(String orderrealamount) {
        this.orderrealamount = orderrealamount;
    }

    public String getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(String orderamount) {
        this.orderamount = orderamount;
    }

    public String getPnr() {
        return pnr;
    }

    public void setPnr(String pnr) {
        this.pnr = pnr;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getOtamode() {
        return otamode;
    }

    public void setOtamode(String otamode) {
        this.otamode = otamode;
    }

    public Plane2stCheckPrice.Plane2stPrice getPrice() {
        return price;
    }

    public void setPrice(Plane2stCheckPrice.Plane2stPrice price) {
        this.price = price;
    }

    public Plane1stCheckPrice.StaticData getStaticdata() {
        return staticdata;
    }

    public void setStaticdata(Plane1stCheckPrice.StaticData staticdata) {
        this.staticdata = staticdata;
    }

    public JSONObject getUmp() {
        return ump;
    }

    public void setUmp(JSONObject ump) {
        this.ump = ump;
    }

    public String getActtype() {
        return acttype;
    }

    public void setActtype(String acttype) {
        this.acttype = acttype;
    }

    public Actparam getActparam() {
        return actparam;
    }

    public void setActparam(Actparam actparam) {
        this.actparam = actparam;
    }

    /**
     * Always replaces the holder with a new one, so any earlier code is dropped; acttype is left
     * unchanged.
     */
    public void setActcode(String code) {
        Actparam actparam = new Actparam();
        actparam.setCode(code);
        setActparam(actparam);
    }

    /**
     * Clears the code holder and the type together; all other fields keep their values.
     */
    public void clearActCode() {
        setActparam(null);
        setActtype(null);
    }


    /**
     * An inner, non-static class, so each instance is tied to an enclosing request; setActcode
     * creates it from inside that request.
     */
    class Actparam {

        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

}
