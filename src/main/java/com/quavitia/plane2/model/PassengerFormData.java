/*
 * Serializable form state for one passenger: name, age, child flag and child age, infant and seat
 * counts, a selection flag, and separate price components. Each amount is a plain float, stored
 * and returned exactly as given. The total is not derived from the other components here; the
 * caller sets it. isAgeValid holds the only logic, checking a child's age against the under-12
 * limit.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class PassengerFormData implements Serializable {

    public static int CODE_FIRST = 100;
    public static int CODE_SECOND = 101;

    private String passengerName;

    private int age;

    /**
     * child and childAge have setters but no getters; isAgeValid is what reads them.
     */
    private boolean child;

    private int childAge;

    private int infantCount;

    private int seatCount;

    private boolean selected;

    private float price;

    private float tax;

    private float fee;

    private float discount;

    private float insurance;

    private float baggage;

    /**
     * Stored as given; setting price or any other component does not update it.
     */
    private float total;

    private float serviceFee;

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public void setChildAge(int childAge) {
        this.childAge = childAge;
    }

    public void setInfantCount(int infantCount) {
        this.infantCount = infantCount;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public float getFee() {
        return fee;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getInsurance() {
        return insurance;
    }

    public void setInsurance(float insurance) {
        this.insurance = insurance;
    }

    public float getBaggage() {
        return baggage;
    }

    public void setBaggage(float baggage) {
        this.baggage = baggage;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(float serviceFee) {
        this.serviceFee = serviceFee;
    }

    /**
     * An adult passes whatever childAge holds. A child passes only while childAge is below 12, so
     * childAge 11 gives true and 12 gives false. Because childAge defaults to 0, a child whose age
     * was never set also passes.
     */
    public boolean isAgeValid() {
        return !child || childAge < 12;
    }

}
