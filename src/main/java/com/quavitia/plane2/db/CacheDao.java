package com.quavitia.plane2.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.quavitia.plane2.db.cache.CacheDbHelper;
import com.quavitia.plane2.db.utils.DbFileUtils;
import com.quavitia.plane2.module.thirdparty.ModuleContract;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The city, airport, airline and region cache the pickers and beans read. All tables live in one
 * database, copied from the bundled asset on first start; the names below are the database and
 * table names the callers pass.
 */
public class CacheDao implements ModuleContract<CacheDao> {

    /** The cache database (copied from assets). */
    public static final String DB_NAME = DBConstants.AIRPORT_DATABASE_NAME;
    public static final String CACHE_DB_NAME = DB_NAME;
    public static final String DEFAULT_DB = DB_NAME;

    /** Tables of the cache database. */
    public static final String TABLE_AIRPORT = DBConstants.AIRPORT_TABLE_AIRPORT;
    public static final String AIRPORT_TABLE = TABLE_AIRPORT;
    public static final String TABLE_AIRLINE = "airlines";
    public static final String AIRLINE_TABLE = TABLE_AIRLINE;
    public static final String TABLE_CITY = "cities";
    public static final String REGION_TYPE = "regions";
    public static final String REGION_DB = REGION_TYPE;

    private Context context;
    private final Map<String, CacheDbHelper> helpers = new HashMap<String, CacheDbHelper>();

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DbFileUtils.copyDbFromAssets(this.context, DB_NAME);
    }

    /** The helper of a database file, opened on first use. */
    public synchronized CacheDbHelper getHelper(String dbName) {
        CacheDbHelper helper = helpers.get(dbName);
        if (helper == null && context != null) {
            helper = new CacheDbHelper(context, dbName);
            helpers.put(dbName, helper);
        }
        return helper;
    }

    public CacheDbHelper getDbHelper(String dbName) {
        return getHelper(dbName);
    }

    public CacheDbHelper getCacheHelper(String dbName) {
        return getHelper(dbName);
    }

    /** The DAO of a bean class in the given database; null when it can't be made. */
    public <T, ID> Dao<T, ID> getDao(String dbName, Class<T> clazz) {
        try {
            return getHelper(dbName).getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** All rows of the bean's table, ordered by the column; empty on failure. */
    public <T> List<T> getSortedDao(String dbName, Class<T> clazz, String orderColumn, boolean ascending) {
        try {
            Dao<T, Object> dao = getDao(dbName, clazz);
            return dao.queryBuilder().orderBy(orderColumn, ascending).query();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    /** The rows of the table whose columns equal the given values; empty on failure. */
    public <T> List<T> query(String table, Class<T> clazz, Map<String, Object> fields) {
        try {
            return tableDao(table, clazz).queryForFieldValuesArgs(fields);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    /** The row of the table with the given id, or null. */
    public <T> T find(String table, Class<T> clazz, Object id) throws SQLException {
        return tableDao(table, clazz).queryForId(id);
    }

    /** A DAO of the bean class on the named table of the cache database. */
    private <T> Dao<T, Object> tableDao(String table, Class<T> clazz) throws SQLException {
        CacheDbHelper helper = getHelper(DB_NAME);
        DatabaseTableConfig<T> config = DatabaseTableConfig.fromClass(helper.getConnectionSource(), clazz);
        config.setTableName(table);
        return DaoManager.createDao(helper.getConnectionSource(), config);
    }
}
