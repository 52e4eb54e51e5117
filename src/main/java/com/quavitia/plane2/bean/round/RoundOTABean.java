/*
 * Holds one agency quote for a round trip: agency name, sign, price, dis and insurance price as
 * text, plus a Segment with the cabin of each leg. SerializedName maps the reply keys ota,
 * insurance, forward, backward and seatspace onto fields with other names. The Java names may
 * change, but the annotation values must keep matching the keys.
 */
package com.quavitia.plane2.bean.round;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One OTA quote for a round trip (getRoundTripOTA), with the cabin of each leg.
 */
public class RoundOTABean implements Serializable {
    /**
     * Filled from the reply key ota, not from a key called name.
     */
    @SerializedName("ota")
    private String name;
    private String sign;
    /**
     * Text, so parse it before adding it to the insurance price or comparing quotes.
     */
    private String price;
    private String dis;
    /**
     * Filled from the key insurance; also text.
     */
    @SerializedName("insurance")
    private String insurancePrice;
    /**
     * Filled from the key forward; null when the quote has no such key.
     */
    @SerializedName("forward")
    private Segment forwardSegment;
    /**
     * Filled from the key backward; null when it is absent, just like the forward segment.
     */
    @SerializedName("backward")
    private Segment backwardSegment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public String getInsurancePrice() {
        return insurancePrice;
    }

    public void setInsurancePrice(String insurancePrice) {
        this.insurancePrice = insurancePrice;
    }

    public Segment getForwardSegment() {
        return forwardSegment;
    }

    public void setForwardSegment(Segment forwardSegment) {
        this.forwardSegment = forwardSegment;
    }

    public Segment getBackwardSegment() {
        return backwardSegment;
    }

    public void setBackwardSegment(Segment backwardSegment) {
        this.backwardSegment = backwardSegment;
    }

    /** The cabin of one leg. */
    public static class Segment implements Serializable {
        /**
         * Filled from the lowercase key seatspace.
         */
        @SerializedName("seatspace")
        private String seatSpace;
        private String cb;

        public String getSeatSpace() {
            return seatSpace;
        }

        public void setSeatSpace(String seatSpace) {
            this.seatSpace = seatSpace;
        }

        public String getCb() {
            return cb;
        }

        public void setCb(String cb) {
            this.cb = cb;
        }
    }
}
