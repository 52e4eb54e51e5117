/*
 * Holds a list of lowest prices, one per day, each day split into a year text and a month-day
 * text. A trend is identified by the joined day text, so equality and hashing go by day only,
 * whatever the price.
 */
package com.quavitia.plane2.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 航班价格走势 (getFlightWithQushi): the lowest price of each day around the search date.
 */
public class PriceTrendArr implements Serializable {
    /**
     * Null when the reply has no go key.
     */
    private ArrayList<PriceTrend> go;

    public ArrayList<PriceTrend> getGo() {
        return go;
    }

    public void setGo(ArrayList<PriceTrend> go) {
        this.go = go;
    }

    /**
     * One day: date is "MM-dd", year "yyyy". A trend equals the "yyyy-MM-dd" text of its day.
     */
    public static class PriceTrend implements Serializable {
        private String date;
        private String year;
        private String price;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        private String getDay() {
            // Joins year and date, so year "yyyy" and date "MM-dd" give "yyyy-MM-dd"; a null part
            // shows up as the text null.
            return year + "-" + date;
        }

        @Override
        public boolean equals(Object o) {
            // A String argument matches the joined day text. This works only with the trend as
            // receiver, because String.equals never returns true for a PriceTrend.
            if (o instanceof String) {
                return getDay().equals(o);
            }
            return o instanceof PriceTrend && getDay().equals(((PriceTrend) o).getDay());
        }

        @Override
        public int hashCode() {
            // Hashes the same day text that equals compares, so two trends of one day with
            // different prices count as one entry in a set.
            return getDay().hashCode();
        }
    }
}
