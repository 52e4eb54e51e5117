package com.quavitia.plane2.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Version of a cached table.
 */
@DatabaseTable(tableName = "version")
public class TableVersion implements Serializable {
    @DatabaseField(id = true)
    private String name;
    @DatabaseField
    private String version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
