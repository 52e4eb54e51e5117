/*
 * Maps the one-column ORMLite table version, which holds the data version of the cached tables as
 * text.
 */
package com.quavitia.plane2.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The data version of the cached tables.
 */
@DatabaseTable(tableName = "version")
public class TableVersion implements Serializable {
    @DatabaseField
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
