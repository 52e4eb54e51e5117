/*
 * Holds the inputs of a one-way flight request: a city string and departure and arrival LevelEntry
 * values fixed at construction, plus a selected flight attached later. The constructor tags the
 * request with TYPE_ONE_WAY.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class OneWayRequest extends PlaneRequestBase implements Serializable {

    private String city;
    private LevelEntry departure;
    private LevelEntry arrival;

    /**
     * Null until setFlight is called; readers must handle that.
     */
    private FlightDomesticModel flight;

    public OneWayRequest(String city, LevelEntry departure, LevelEntry arrival) {
        this.city = city;
        this.departure = departure;
        this.arrival = arrival;
        setType(RequestTypes.TYPE_ONE_WAY);
    }

    public String getCity() {
        return city;
    }

    public LevelEntry getDeparture() {
        return departure;
    }

    public LevelEntry getArrival() {
        return arrival;
    }

    public FlightDomesticModel getFlight() {
        return flight;
    }

    public void setFlight(FlightDomesticModel flight) {
        this.flight = flight;
    }
}
