/*
 * Builds the price-check request from an order detail. config takes dm from the OTA info, the
 * formatted flight date, the receiver info as given, and a new link man filled from the same
 * detail. seatspacecode and price are not set by config; they are set only through their setters.
 */
package com.quavitia.plane2.bean;

import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;

public class Plane2stCheckPriceRequest extends Plane2stCheckPriceRequestBase{

    private String flightdate;
    private String seatspacecode;

    /**
     * Typed as Plane1stCheckPriceBase.Plane1stPrice, not the Plane2stPrice held by the response.
     */
    private Plane1stCheckPriceBase.Plane1stPrice price;


    public void config(NewGetOrderDetailEvent.PlaneOrderDetail orderDetail) {
        dm = orderDetail.getOtainfo().getDm();
        // A null flight info throws a NullPointerException here, after dm is already set and
        // before receiverinfo and linkmaninfo are set.
        flightdate = orderDetail.getFlightinfo().getFormatDate();
        receiverinfo = orderDetail.getReceiverinfo();
        linkmaninfo = new Plane2stCheckPriceRequestBase.Plane2stLinkMan();
        linkmaninfo.config(orderDetail);
    }



    public String getFlightdate() {
        return flightdate;
    }

    public void setFlightdate(String flightdate) {
        this.flightdate = flightdate;
    }

    public String getSeatspacecode() {
        return seatspacecode;
    }

    public void setSeatspacecode(String seatspacecode) {
        this.seatspacecode = seatspacecode;
    }

    public Plane1stCheckPriceBase.Plane1stPrice getPrice() {
        return price;
    }

    public void setPrice(Plane1stCheckPriceBase.Plane1stPrice price) {
        this.price = price;
    }
}
