/*
 * ORMLite maps this class to the airlines table, with code as the id column and shortname as a
 * plain column.
 */
package com.quavitia.plane2.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A row of the cached airline table.
 */
@DatabaseTable(tableName = "airlines")
public class PlaneAirlines2 implements Serializable {
    /**
     * id = true makes code the key ORMLite uses to find, update or delete a row.
     */
    @DatabaseField(id = true)
    private String code;
    @DatabaseField
    private String shortname;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }
}
