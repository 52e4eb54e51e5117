/*
 * Insurance option built from an OTADetail insurance entry: copies its id and texts, parses the
 * price, and turns the allowed count list into an int array. Equality is by insurance id, and
 * InsuranceCodeNames maps a type code to a display name.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.bean.OTADetail;
import com.quavitia.plane2.utils.ParseUtils;

import java.io.Serializable;

public class InsuranceItem implements Serializable {

    private String insuranceId;
    private String insType;
    private String insuranceName;
    private String name;
    private String description;
    private String limit;
    private float price;
    private int defaultCount;
    private int[] counts;

    public static class InsuranceCodeNames {
        /**
         * Codes other than the two listed give 未知险种; a null code throws NullPointerException
         * because a switch on a String dereferences it.
         */
        public static String nameOfCode(String code) {
            String retval = "未知险种";
            switch (code) {
                case "aai":
                    retval = "航意险";
                    break;
                case "fdi":
                    retval = "延误险";
                    break;
            }
            return retval;
        }
    }

    public InsuranceItem(OTADetail.OTADetailInsuranceNew omInsurance) {
        insuranceId = omInsurance.getId();
        insType = omInsurance.getInsType();
        insuranceName = omInsurance.getInsuranceName();
        name = omInsurance.getName();
        description = omInsurance.getDescription();
        limit = omInsurance.getLimit();
        // The price string goes through ParseUtils.parseFloat with 0.0f passed as the second
        // argument.
        price = ParseUtils.parseFloat(omInsurance.getPrice(), 0.0f);
        defaultCount = omInsurance.getDefaultCount();
        // A null or empty count list leaves counts null, so getCounts callers must handle null; a
        // null element throws when unboxed into the array.
        if(omInsurance.getCount() != null) {
            int size = omInsurance.getCount().size();
            if(size > 0) {
                counts = new int[size];
                int i = 0;
                for(Integer count : omInsurance.getCount()) {
                    counts[i++] = count;
                }
            }
        }
    }

    public String getInsuranceId() {
        return insuranceId;
    }

    public String getDescription() {
        return description;
    }

    public float getPrice() {
        return price;
    }

    public int getDefaultCount() {
        return defaultCount;
    }

    public int[] getCounts() {
        return counts;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if(o != null) {
            InsuranceItem insurance;
            // Any argument that is not an InsuranceItem throws ClassCastException here and yields
            // false; a null insuranceId on this side throws NullPointerException below.
            try {
                insurance = (InsuranceItem)o;
            } catch ( Exception e ) {
                return isEqual;
            }
            isEqual = insuranceId.equals(insurance.getInsuranceId());
        }
        return isEqual;
    }
}
