/*
 * Holds a price summary for an order: ticket price lines in a two-level map, integer counts in a
 * nested map keyed first by string, and a single discount fee. Each ticket line is built from a
 * passenger's bought ticket. The two lookup helpers read the maps one level at a time and return
 * null rather than throwing when a level is missing.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.model.PassengerModel.PassengerBuyTicket;

import java.io.Serializable;
import java.util.HashMap;

public class OrderPriceStaticsModel implements Serializable {
    /**
     * One price line built from a passenger's ticket; num starts at zero and is left for callers
     * to set or count.
     */
    public static class TicketPriceDetail implements Serializable {
        private int priceType;
        private float price;
        private float tax;
        private int num;

        public TicketPriceDetail(PassengerBuyTicket buyTicket) {
            this.priceType = buyTicket.getType();
            this.price = buyTicket.getPrice();
            // Tax merges fuel tax and airport fee, e.g. 50 plus 30 gives 80, so the two charges
            // are not kept apart here.
            this.tax = buyTicket.getFuelTax() + buyTicket.getAirportFee();
            this.num = 0;
        }

        public int getPriceType() {
            return priceType;
        }

        public void setPriceType(int priceType) {
            this.priceType = priceType;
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

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }

    /**
     * Outer key is a type and inner key a price type, matching the two arguments of
     * getTicketPriceDetailByType.
     */
    private HashMap<Integer, HashMap<Integer, TicketPriceDetail>> ticketMap;
    private HashMap<String, HashMap<Integer, Integer>> insMap;
    private float disFee;

    public HashMap<Integer, HashMap<Integer, TicketPriceDetail>> getTicketMap() {
        return ticketMap;
    }

    public void setTicketMap(HashMap<Integer, HashMap<Integer, TicketPriceDetail>> ticketMap) {
        this.ticketMap = ticketMap;
    }

    /**
     * Returns null when ticketMap is unset or when either key is absent, so callers must check for
     * null.
     */
    public TicketPriceDetail getTicketPriceDetailByType(int type, int price_type) {
        TicketPriceDetail mTicketPriceDetail = null;
        if (ticketMap != null) {
            HashMap<Integer, TicketPriceDetail> tmpMap = ticketMap.get(type);
            if (tmpMap != null) {
                mTicketPriceDetail = tmpMap.get(price_type);
            }
        }
        return mTicketPriceDetail;
    }

    public HashMap<String, HashMap<Integer, Integer>> getInsMap() {
        return insMap;
    }

    public void setInsMap(HashMap<String, HashMap<Integer, Integer>> insMap) {
        this.insMap = insMap;
    }

    /**
     * Likewise gives null when insMap is unset or has no entry for type.
     */
    public HashMap<Integer, Integer> getInsMapByType(String type) {
        return insMap == null? null : insMap.get(type);
    }

    public float getDisFee() {
        return disFee;
    }

    /**
     * disFee is 0 until set and is stored exactly as given, with no rounding or range check.
     */
    public void setDisFee(float disFee) {
        this.disFee = disFee;
    }
}
