/*
 * Round-trip search and selection: outbound and return date strings, departure and arrival cities,
 * and one flight per direction. The constructor marks the trip as ROUND but sets no flights. They
 * stay null until setGoFlight and setBackFlight are called, which must happen before
 * OrderRoundModel writes cabin data to them.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class TripRoundModel extends TripModel implements Serializable {

    /**
     * Dates are kept as strings; OrderRoundModel.getTripDate parses only goDate, through
     * DateUtils.
     */
    private String goDate, backDate;
    private CityDomesticModel departCity, arriveCity;
    private FlightDomesticModel goFlight;
    private FlightDomesticModel backFlight;

    public TripRoundModel(String goDate, String backDate, CityDomesticModel departCity, CityDomesticModel arriveCity) {
        super();
        this.goDate = goDate;
        this.backDate = backDate;
        this.departCity = departCity;
        this.arriveCity = arriveCity;
        setType(TripTypeEum.ROUND);
    }

    public String getGoDate() {
        return goDate;
    }

    public void setGoDate(String goDate) {
        this.goDate = goDate;
    }

    public String getBackDate() {
        return backDate;
    }

    public void setBackDate(String backDate) {
        this.backDate = backDate;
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

    public FlightDomesticModel getGoFlight() {
        return goFlight;
    }

    public void setGoFlight(FlightDomesticModel goFlight) {
        this.goFlight = goFlight;
    }

    public FlightDomesticModel getBackFlight() {
        return backFlight;
    }

    public void setBackFlight(FlightDomesticModel backFlight) {
        this.backFlight = backFlight;
    }
}
