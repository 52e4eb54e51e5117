package com.quavitia.plane2.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;
import com.quavitia.plane2.db.cache.CacheDbHelper;

import java.io.Serializable;

/**
 * A city of a search: its name and three-letter code.
 */
public class PlaneCity2 implements Serializable {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Sets the name and takes the code of that city from the city cache; the code stays as it
     * was when the cache has no such city.
     */
    public void setNameThenQueryCode(String name) {
        this.name = name;
        CacheDao cacheDao = ModuleRegistry.getModule(CacheDao.class);
        CacheDbHelper helper = cacheDao == null ? null : cacheDao.getHelper(CacheDao.DEFAULT_DB);
        if (helper == null || name == null) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(CacheDao.TABLE_CITY, new String[] {"code"}, "city = ?", new String[] {name}, null, null, null);
            if (cursor.moveToFirst()) {
                code = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
