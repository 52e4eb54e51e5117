/*
 * Maps one row of the ORMLite table regions: a province, city or county stored with its name,
 * level, parent name and region code.
 */
package com.quavitia.plane2.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A province (level 1), city (2) or county (3) of the cached region table; regionCode is its
 * postal region code.
 */
@DatabaseTable(tableName = "regions")
public class TableRegion implements Serializable {
    /**
     * No field is marked as id, so rows are found by their column values rather than by an id.
     */
    @DatabaseField
    private String name;
    /**
     * Any int is stored; nothing checks the range.
     */
    @DatabaseField
    private int level;
    /**
     * Links to the parent row by its name rather than by its code.
     */
    @DatabaseField
    private String parentName;
    @DatabaseField
    private String regionCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}
