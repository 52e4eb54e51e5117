/*
 * One-way counterpart of TripRoundModel with a single date and flight. The constructor marks the
 * type as SINGLE and leaves flight null until setFlight is called, which
 * OrderSingleModel.updateEventData needs to happen first.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class TripSingleModel extends TripModel implements Serializable {

    /**
     * Kept as a string and parsed through DateUtils by OrderSingleModel.getTripDate.
     */
    private String date;
    private CityDomesticModel departCity, arriveCity;
    private FlightDomesticModel flight;

    public TripSingleModel(String date, CityDomesticModel departCity, CityDomesticModel arriveCity) {
        super();
        this.date = date;
        this.departCity = departCity;
        this.arriveCity = arriveCity;
        setType(TripTypeEum.SINGLE);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public CityDomesticModel getDepartCity() {
        return departCity;
    }

    public void setDepartCity(CityDomesticModel departCity) {
        this.departCity = departCity;
    }

    public CityDomesticModel getArriveCity() {
        return arriveCity;
    }

    public void setArriveCity(CityDomesticModel arriveCity) {
        this.arriveCity = arriveCity;
    }

    public FlightDomesticModel getFlight() {
        return flight;
    }

    public void setFlight(FlightDomesticModel flight) {
        this.flight = flight;
    }
}
