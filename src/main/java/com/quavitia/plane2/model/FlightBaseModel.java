/*
 * Abstract serializable flight record: flight number, a schedule kept as separate date and time
 * strings, departure and arrival airports, operating and marketing airline labels, cabin data,
 * code-share and transit flags, terminal, stop count, segments, remark and cancel rule. Every
 * field starts unset and is filled through setters, and no getter derives anything.
 * FlightDomesticModel builds its duration from the four schedule strings.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class FlightBaseModel implements Serializable {

    private String flightNo;
    private TextInfo info;

    /**
     * Date and time are kept apart; FlightDomesticModel joins date, a space and time and parses
     * the result as yyyy-MM-dd HH:mm, so these strings should follow that form.
     */
    private String departureDate;
    private String departureTime;
    private String arriveDate;
    private String arriveTime;

    /**
     * CodedEntry compares by code only, so two airports with the same non-null code count as equal
     * even when their names differ.
     */
    private CodedEntry departureAirport;
    private CodedEntry arriveAirport;

    /**
     * Kept separate from airline so both can be held at once; nothing here checks that they differ
     * or keeps codeShare in step with them.
     */
    private LabelInfo airline;
    private LabelInfo marketingAirline;

    /**
     * Three independent cabin strings; no setter checks that they agree.
     */
    private String cabin;
    private String cabinClass;
    private String cabinCode;

    private boolean codeShare;
    private boolean transit;

    private String terminal;
    /**
     * Set independently of transit and segments; nothing keeps the three consistent.
     */
    private int stops;
    /**
     * Each segment is a LabeledEntry created from a name only, so its code is null and
     * CodedEntry.equals never matches it; list lookups by equals, such as contains or indexOf,
     * will not find a segment.
     */
    private ArrayList<LabeledEntry> segments;
    private String remark;
    private String cancelRule;

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public TextInfo getInfo() {
        return info;
    }

    public void setInfo(TextInfo info) {
        this.info = info;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getArriveDate() {
        return arriveDate;
    }

    public void setArriveDate(String arriveDate) {
        this.arriveDate = arriveDate;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public CodedEntry getDepartureAirport() {
        return departureAirport;
    }

    public void setDepartureAirport(CodedEntry departureAirport) {
        this.departureAirport = departureAirport;
    }

    public CodedEntry getArriveAirport() {
        return arriveAirport;
    }

    public void setArriveAirport(CodedEntry arriveAirport) {
        this.arriveAirport = arriveAirport;
    }

    public LabelInfo getAirline() {
        return airline;
    }

    public void setAirline(LabelInfo airline) {
        this.airline = airline;
    }

    public LabelInfo getMarketingAirline() {
        return marketingAirline;
    }

    public void setMarketingAirline(LabelInfo marketingAirline) {
        this.marketingAirline = marketingAirline;
    }

    public String getCabin() {
        return cabin;
    }

    public void setCabin(String cabin) {
        this.cabin = cabin;
    }

    public String getCabinClass() {
        return cabinClass;
    }

    public void setCabinClass(String cabinClass) {
        this.cabinClass = cabinClass;
    }

    public String getCabinCode() {
        return cabinCode;
    }

    public void setCabinCode(String cabinCode) {
        this.cabinCode = cabinCode;
    }

    public boolean isCodeShare() {
        return codeShare;
    }

    public void setCodeShare(boolean codeShare) {
        this.codeShare = codeShare;
    }

    public boolean isTransit() {
        return transit;
    }

    public void setTransit(boolean transit) {
        this.transit = transit;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public void setStops(int stops) {
        this.stops = stops;
    }

    public ArrayList<LabeledEntry> getSegments() {
        return segments;
    }

    public void setSegments(ArrayList<LabeledEntry> segments) {
        this.segments = segments;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCancelRule() {
        return cancelRule;
    }

    public void setCancelRule(String cancelRule) {
        this.cancelRule = cancelRule;
    }
}
