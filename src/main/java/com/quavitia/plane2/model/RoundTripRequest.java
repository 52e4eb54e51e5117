/*
 * Holds a round-trip flight request: origin and destination cities and departure and arrival
 * LevelEntry values fixed at construction, plus outbound and return flights attached later through
 * setters. The constructor tags the request with TYPE_ROUND_TRIP.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class RoundTripRequest extends PlaneRequestBase implements Serializable {

    private String fromCity;
    private String toCity;
    private LevelEntry departure;
    private LevelEntry arrival;

    /**
     * Both flights are null until their own setters are called. Each leg is set separately, so
     * code that reads either flight must handle null until both are chosen.
     */
    private FlightDomesticModel outboundFlight;
    private FlightDomesticModel returnFlight;

    public RoundTripRequest(String fromCity, String toCity, LevelEntry departure, LevelEntry arrival) {
        this.fromCity = fromCity;
        this.toCity = toCity;
        this.departure = departure;
        this.arrival = arrival;
        setType(RequestTypes.TYPE_ROUND_TRIP);
    }

    public String getFromCity() {
        return fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public LevelEntry getDeparture() {
        return departure;
    }

    public LevelEntry getArrival() {
        return arrival;
    }

    public FlightDomesticModel getOutboundFlight() {
        return outboundFlight;
    }

    public void setOutboundFlight(FlightDomesticModel outboundFlight) {
        this.outboundFlight = outboundFlight;
    }

    public FlightDomesticModel getReturnFlight() {
        return returnFlight;
    }

    public void setReturnFlight(FlightDomesticModel returnFlight) {
        this.returnFlight = returnFlight;
    }
}
