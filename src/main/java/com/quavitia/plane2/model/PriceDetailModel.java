/*
 * Pricing and sale rules for one fare, kept as plain fields. They cover fare, combo price, fuel
 * tax and airport fee for adults and children, plus ticket count, buy limit, child age bounds,
 * split permission and the rule text. The only logic is isSaleChildTicket, which decides from the
 * age limit whether child tickets can be sold.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class PriceDetailModel implements Serializable {
    public static int PRICE_SALE = 100;
    public static int PRICE_COMBO = 101;

    private int buyLimit;// 限制类型

    private boolean hasAgeLimit;// 儿童购票年龄是否有限制
    /**
     * Child age bounds used with hasAgeLimit; isSaleChildTicket reads minAge but not maxAge.
     */
    private int minAge;
    private int maxAge;

    private boolean isDisItinerary;// 是否允许拆单
    private String reviseRule; // 退改签规则字符串

    /**
     * Child figures here and adult figures below are kept apart in the same four parts: fare,
     * combo price, fuel tax and airport fee.
     */
    private float childPrice;
    private float childComboPrice;
    private float childFuelTax;
    private float childAirportFee;

    private int ticketNum;
    private float adultPrice;
    private float adultComboPrice;
    private float adultFuelTax;
    private float adultAirportFee;

    public String getReviseRule() {
        return reviseRule;
    }

    public void setReviseRule(String reviseRule) {
        this.reviseRule = reviseRule;
    }

    public int getBuyLimit() {
        return buyLimit;
    }

    public void setBuyLimit(int buyLimit) {
        this.buyLimit = buyLimit;
    }

    public boolean isHasAgeLimit() {
        return hasAgeLimit;
    }

    public void setHasAgeLimit(boolean hasAgeLimit) {
        this.hasAgeLimit = hasAgeLimit;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(int ticketNum) {
        this.ticketNum = ticketNum;
    }

    public boolean isDisItinerary() {
        return isDisItinerary;
    }

    public void setIsDisItinerary(boolean isDisItinerary) {
        this.isDisItinerary = isDisItinerary;
    }

    public float getChildPrice() {
        return childPrice;
    }

    public void setChildPrice(float childPrice) {
        this.childPrice = childPrice;
    }

    public float getChildComboPrice() {
        return childComboPrice;
    }

    public void setChildComboPrice(float childComboPrice) {
        this.childComboPrice = childComboPrice;
    }

    public float getChildFuelTax() {
        return childFuelTax;
    }

    public void setChildFuelTax(float childFuelTax) {
        this.childFuelTax = childFuelTax;
    }

    public float getChildAirportFee() {
        return childAirportFee;
    }

    public void setChildAirportFee(float childAirportFee) {
        this.childAirportFee = childAirportFee;
    }

    public float getAdultPrice() {
        return adultPrice;
    }

    public void setAdultPrice(float adultPrice) {
        this.adultPrice = adultPrice;
    }

    public float getAdultComboPrice() {
        return adultComboPrice;
    }

    public void setAdultComboPrice(float adultComboPrice) {
        this.adultComboPrice = adultComboPrice;
    }

    public float getAdultFuelTax() {
        return adultFuelTax;
    }

    public void setAdultFuelTax(float adultFuelTax) {
        this.adultFuelTax = adultFuelTax;
    }

    public float getAdultAirportFee() {
        return adultAirportFee;
    }

    public void setAdultAirportFee(float adultAirportFee) {
        this.adultAirportFee = adultAirportFee;
    }

    /**
     * Child tickets are sellable when there is no age limit, or when the minimum age is under 12,
     * the same threshold shown in the adult label of PassengerModel.TypeEnum. With hasAgeLimit
     * true, minAge 12 gives false and minAge 2 gives true. With no limit the ages are ignored and
     * the result is true.
     */
    public boolean isSaleChildTicket() {
        return !hasAgeLimit || minAge < 12;
    }


    /**
     * Codes for buyLimit; only the value 1 is defined here.
     */
    public static class BuyLimtTypeEnum {
        public final static int IDCardOnly = 1;// 购票需要使用有效身份证件
    }
}
