/*
 * Serializable holder pairing a string key with a first-check price and its static data, both
 * nested types of Plane1stCheckPriceBase; all three fields start null and are filled through
 * setters.
 */
package com.quavitia.plane2.model;

import com.quavitia.plane2.bean.Plane1stCheckPriceBase;

import java.io.Serializable;

public class FirstCheckPriceModel implements Serializable {

    private String key;
    private Plane1stCheckPriceBase.Plane1stPrice price;
    private Plane1stCheckPriceBase.StaticData staticData;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Plane1stCheckPriceBase.Plane1stPrice getPrice() {
        return price;
    }

    public void setPrice(Plane1stCheckPriceBase.Plane1stPrice price) {
        this.price = price;
    }

    public Plane1stCheckPriceBase.StaticData getStaticData() {
        return staticData;
    }

    public void setStaticData(Plane1stCheckPriceBase.StaticData staticData) {
        this.staticData = staticData;
    }
}
