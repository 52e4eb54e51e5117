/*
 * Wraps an existing PlaneFlight2 and adds a departure city, an arrival city and a date string to
 * it. It extends PlaneFlight2, but each accessor it overrides forwards to the wrapped flight
 * object. Reading or writing those values through the wrapper therefore changes the wrapped
 * instance, and several wrappers around one flight see the same values. Any PlaneFlight2 member
 * not overridden here still acts on the wrapper's own inherited state, which the constructor never
 * fills from the wrapped flight.
 */
package com.quavitia.plane2.bean;

import java.util.ArrayList;

public class PlaneFlight2Wrap extends PlaneFlight2 {
    private PlaneCity2 depart;
    private PlaneCity2 arrive;
    private String date;
    /**
     * The delegate for every overridden accessor; the constructor stores it without a null check,
     * so a null flight makes each forwarded call throw NullPointerException.
     */
    private PlaneFlight2 flight;

    /**
     * Only the flight is set here; depart, arrive and date stay null until their setters are
     * called.
     */
    public PlaneFlight2Wrap(PlaneFlight2 flight) {
        this.flight = flight;
    }

    public PlaneCity2 getDepart() {
        return depart;
    }

    public void setDepart(PlaneCity2 depart) {
        this.depart = depart;
    }

    public PlaneCity2 getArrive() {
        return arrive;
    }

    public void setArrive(PlaneCity2 arrive) {
        this.arrive = arrive;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public PlaneFlight2 getFlight() {
        return flight;
    }

    /**
     * Swapping the delegate sends all later forwarded calls to the new flight, while depart,
     * arrive and date keep their current values.
     */
    public void setFlight(PlaneFlight2 flight) {
        this.flight = flight;
    }


    /**
     * From here on, each override passes straight through to the same-named member of the wrapped
     * flight and adds no logic of its own.
     */
    @Override
    public void setCo(String co) {
        this.flight.setCo(co);
    }

    @Override
    public void setsAirport(String sAirport) {
        this.flight.setsAirport(sAirport);
    }

    @Override
    public void setaAirport(String aAirport) {
        this.flight.setaAirport(aAirport);
    }


    @Override
    public String getFn() {
        return this.flight.getFn();
    }

    @Override
    public void setFn(String fn) {
        this.flight.setFn(fn);
    }

    @Override
    public String getCo() {
        return this.flight.getCo();
    }

    @Override
    public String getsAirport() {
        return this.flight.getsAirport();
    }

    @Override
    public String getaAirport() {
        return this.flight.getaAirport();
    }

    @Override
    public String getsStation() {
        return this.flight.getsStation();
    }

    @Override
    public void setsStation(String sStation) {
        this.flight.setsStation(sStation);
    }

    @Override
    public String getaStation() {
        return this.flight.getaStation();
    }

    @Override
    public void setaStation(String aStation) {
        this.flight.setaStation(aStation);
    }

    @Override
    public String getsTime() {
        return this.flight.getsTime();
    }

    @Override
    public void setsTime(String sTime) {
        this.flight.setsTime(sTime);
    }

    @Override
    public String getaTime() {
        return this.flight.getaTime();
    }

    @Override
    public void setaTime(String aTime) {
        this.flight.setaTime(aTime);
    }

    @Override
    public String getPlaneCode() {
        return this.flight.getPlaneCode();
    }

    @Override
    public void setPlaneCode(String planeCode) {
        this.flight.setPlaneCode(planeCode);
    }

    @Override
    public String getPlaneType() {
        return this.flight.getPlaneType();
    }

    @Override
    public void setPlaneType(String planeType) {
        this.flight.setPlaneType(planeType);
    }

    @Override
    public String getIconUrl() {
        return this.flight.getIconUrl();
    }

    @Override
    public void setIconUrl(String iconUrl) {
        this.flight.setIconUrl(iconUrl);
    }

    @Override
    public String getShareFn() {
        return this.flight.getShareFn();
    }

    @Override
    public void setShareFn(String shareFn) {
        this.flight.setShareFn(shareFn);
    }

    @Override
    public boolean isShared() {
        return this.flight.isShared();
    }

    /**
     * The int given to setShared is passed on unchanged; turning it into the boolean that isShared
     * returns is left to the wrapped flight.
     */
    @Override
    public void setShared(int shared) {
        this.flight.setShared(shared);
    }

    @Override
    public String getDis() {
        return this.flight.getDis();
    }

    @Override
    public void setDis(String dis) {
        this.flight.setDis(dis);
    }

    @Override
    public int getStopTimes() {
        return this.flight.getStopTimes();
    }

    @Override
    public void setStopTimes(int stopTimes) {
        this.flight.setStopTimes(stopTimes);
    }

    @Override
    public int getPrice() {
        return this.flight.getPrice();
    }

    @Override
    public void setPrice(int price) {
        this.flight.setPrice(price);
    }

    @Override
    public boolean isUpdate() {
        return this.flight.isUpdate();
    }

    /**
     * As with the shared flag, setUpdate hands its int to the wrapped flight and isUpdate reports
     * that flight's boolean view of it.
     */
    @Override
    public void setUpdate(int update) {
        this.flight.setUpdate(update);
    }

    @Override
    public String getTicket() {
        return this.flight.getTicket();
    }

    @Override
    public void setTicket(String ticket) {
        this.flight.setTicket(ticket);
    }

    @Override
    public int getStatus() {
        return this.flight.getStatus();
    }

    @Override
    public void setStatus(int status) {
        this.flight.setStatus(status);
    }

    /**
     * Display names for the company and airports are forwarded like the codes, so names and codes
     * set through the wrapper both land on the wrapped flight.
     */
    @Override
    public String getCoName() {
        return this.flight.getCoName();
    }

    @Override
    public String getsAirportName() {
        return this.flight.getsAirportName();
    }

    @Override
    public String getaAirportName() {
        return this.flight.getaAirportName();
    }

    @Override
    public void setCoName(String coName) {
        this.flight.setCoName(coName);
    }

    @Override
    public void setsAirportName(String sAirportName) {
        this.flight.setsAirportName(sAirportName);
    }

    @Override
    public void setaAirportName(String aAirportName) {
        this.flight.setaAirportName(aAirportName);
    }

    @Override
    public String getOtaSign() {
        return this.flight.getOtaSign();
    }

    @Override
    public void setOtaSign(String otaSign) {
        this.flight.setOtaSign(otaSign);
    }

    @Override
    public boolean hasMeals() {
        return this.flight.hasMeals();
    }

    /**
     * The meals flag follows the same int-in, boolean-out pattern, with the wrapped flight doing
     * the conversion.
     */
    @Override
    public void setHasMeals(int hasMeals) {
        this.flight.setHasMeals(hasMeals);
    }

    @Override
    public int getPunctualRate() {
        return this.flight.getPunctualRate();
    }

    @Override
    public void setPunctualRate(int punctualRate) {
        this.flight.setPunctualRate(punctualRate);
    }

    @Override
    public ArrayList<DuringCity> getStops() {
        return this.flight.getStops();
    }

    @Override
    public void setStops(ArrayList<DuringCity> stops) {
        this.flight.setStops(stops);
    }

    /**
     * Forwarded read-only: no setter for this value is overridden here.
     */
    @Override
    public String getDuringTime() {
        return this.flight.getDuringTime();
    }

}
