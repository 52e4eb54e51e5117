/*
 * ORMLite maps this class to the airports table, keyed by code, with name, city, an int cy, pinyin
 * and short name as columns. clone returns a separate object holding the same field values, so
 * setters on the copy leave the source untouched.
 */
package com.quavitia.plane2.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A row of the cached airport table, read by the airport and city pickers.
 */
@DatabaseTable(tableName = "airports")
public class PlaneAirport2 implements Serializable {
    /**
     * As the id column, code is the key ORMLite uses to read, update or delete an airport row.
     */
    @DatabaseField(id = true)
    private String code;
    @DatabaseField
    private String name;
    @DatabaseField
    private String city;
    @DatabaseField
    private int cy;
    @DatabaseField
    private String pinyin;
    @DatabaseField
    private String shortname;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCy() {
        return cy;
    }

    public void setCy(int cy) {
        this.cy = cy;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    /**
     * A field-by-field copy, so the airport page can change its own copy of a suggested airport.
     */
    @Override
    public PlaneAirport2 clone() {
        // Builds the copy with the no-argument constructor and setters rather than super.clone().
        // The class does not implement Cloneable, so Object.clone would throw
        // CloneNotSupportedException.
        PlaneAirport2 copy = new PlaneAirport2();
        copy.setCode(code);
        copy.setName(name);
        copy.setCity(city);
        copy.setCy(cy);
        copy.setPinyin(pinyin);
        // All six fields are copied. A field added to the class must also be added here, or copies
        // will come back without it.
        copy.setShortname(shortname);
        return copy;
    }
}
