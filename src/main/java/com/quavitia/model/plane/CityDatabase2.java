/*
 * Keeps a local "cities" table and a "version" table in a shared SQLite database in step with
 * server city data, and serves code lookups and sectioned city lists from it. Every method shares
 * one database handle, which openDatabase fills in on first use from a helper found through
 * ModuleRegistry. When no helper is available the handle stays null, and each method then returns
 * empty or does nothing. syncCities writes one row per city alias inside a single transaction and
 * then records the server code as the data version. The list methods return CityIndex rows, each
 * list headed by a row marked hot whose name is the section title.
 */
package com.quavitia.model.plane;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavitia.core.KxApplication;
import com.quavitia.model.plane.bean.CityIndex;
import com.quavitia.model.plane.bean.OrderResult;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;
import com.quavitia.plane2.db.cache.CacheDbHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityDatabase2
{
    /**
     * Used only to build the parent directory of the leftover files removed at construction.
     */
    private KxApplication appContext;
    /**
     * Null until openDatabase finds a helper; once set, it is reused by every later call on this
     * instance.
     */
    private SQLiteDatabase database;

    public CityDatabase2(KxApplication context)
    {
        appContext = context;
        // Runs on every construction, so leftover files are removed before any query is made.
        deleteStaleFiles();
    }

    /**
     * 删除旧版本遗留的数据库文件
     */
    private void deleteStaleFiles()
    {
        // The value of getChannelId is used as the parent directory of both file paths.
        File file = new File(appContext.getChannelId() + "/kxcities.db.new.db");
        File file2 = new File(appContext.getChannelId() + "/kxcities5.2.db.new.db");

        if (file.exists())
        {
            try
            {
                // File.delete reports failure by returning false, so the catch only sees errors
                // such as a SecurityException, which are logged and ignored.
                file.delete();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (file2.exists())
        {
            try
            {
                file2.delete();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the cities in orderResult into the table, keyed by city_code. It returns without
     * writing when the result is null or unsuccessful, or when no database can be opened. An
     * existing code is updated and a new code is inserted, either as one row per alias
     * (zhuanyi/zypinyin) or as one row with empty alias columns. The method is synchronized on
     * this instance, so two syncs never overlap.
     */
    public synchronized void syncCities(OrderResult orderResult)
    {
        if (database == null)
            openDatabase();
        if (orderResult == null || database == null)
            return;

        if (orderResult.isSuccess())
        {
            // The city rows and the version row commit together. An exception thrown outside the
            // per-city catch reaches the finally block before setTransactionSuccessful, so the
            // whole batch is rolled back.
            database.beginTransaction();

            try
            {
            ArrayList<JSONObject> datas = orderResult.getData();
            Cursor cursor = null;
            int count = datas.size();
            for (int i = 0; i < count; i++)
            {

                // Each city has its own try, so a bad entry is logged and skipped while the rest
                // of the batch continues in the same transaction.
                try
                {
                    JSONObject obj = datas.get(i);

                    String code = obj.optString("city_code");
                    String city = obj.optString("city_name");
                    // optString returns an empty string for a missing key, so toUpperCase is
                    // applied to a string here and not to null.
                    String pinyin = obj.optString("city_pinyin").toUpperCase();
                    String ishot = obj.optString("ishot").toUpperCase();
                    String istravel = obj.optString("istravel").toUpperCase();
                    // Selects every stored row for this code, one row per alias. The same cursor
                    // is walked again after the alias loop to find aliases that have gone.
                    cursor = database.query("cities", null, "code = ?", new String[]{code}, null, null, null);

                    if (null != cursor && cursor.getCount() > 0)
                    {
                        JSONArray city_aliases = obj.optJSONArray("city_alias");
                        // Gathers the incoming alias names, so any stored alias not in this list
                        // can be deleted below.
                        ArrayList<String> city_alias = new ArrayList<String>();

                        if (null != city_aliases && city_aliases.length() > 0)
                        {
                            for (int k = 0; k < city_aliases.length(); k++)
                            {
                                JSONObject alias = city_aliases.optJSONObject(k);
                                String zhuanyi = alias.optString("city_name");
                                String zypinyin = alias.optString("city_pinyin").toUpperCase();
                                city_alias.add(zhuanyi);
                                // The pair of code and alias identifies a row: a matching row is
                                // updated in place, otherwise a new row is inserted.
                                Cursor zhuanyiCursor = database.query("cities", null,
                                        "code = ? and zhuanyi = ?", new String[]{code, zhuanyi}, null, null, null);
                                if (zhuanyiCursor != null && zhuanyiCursor.getCount() > 0)
                                {

                                    ContentValues values = new ContentValues();
                                    values.put("code", code);
                                    values.put("city", city);
                                    values.put("pinyin", pinyin);
                                    values.put("zhuanyi", zhuanyi);
                                    values.put("zypinyin", zypinyin);
                                    values.put("hot", ishot);
                                    values.put("ly", istravel);
                                    database.update("cities", values, "code = ? and zhuanyi = ?", new String[]{code,
                                            zhuanyi});
                                }
                                else
                                {
                                    // insert new line
                                    ContentValues values = new ContentValues();
                                    values.put("code", code);
                                    values.put("city", city);
                                    values.put("pinyin", pinyin);
                                    values.put("zhuanyi", zhuanyi);
                                    values.put("zypinyin", zypinyin);
                                    values.put("hot", ishot);
                                    values.put("ly", istravel);
                                    database.insert("cities", null, values);
                                }
                                // Each alias query has its own cursor, so it is closed on every
                                // pass rather than left for the outer finally.
                                if (zhuanyiCursor != null)
                                    zhuanyiCursor.close();
                            }

                            // Delete aliases that are no longer present
                            while (cursor.moveToNext())
                            {
                                // Only getCount has been called on this cursor, so moveToNext
                                // starts at the first row and visits every stored row. Example:
                                // stored aliases A and B with incoming A and C gives an update of
                                // A, an insert of C, then a delete of B. A stored row with an
                                // empty alias is also deleted, because "" is never in the list.
                                String zhuanyi_DB = cursor.getString(cursor.getColumnIndex("zhuanyi"));
                                if (!city_alias.contains(zhuanyi_DB))
                                {
                                    // Delete it
                                    database.delete("cities", "code = ? and zhuanyi = ?", new String[]{code, zhuanyi_DB});
                                }
                            }
                        }
                        else
                        {
                            // update line
                            ContentValues values = new ContentValues();
                            values.put("code", code);
                            values.put("city", city);
                            values.put("pinyin", pinyin);
                            values.put("zhuanyi", "");
                            values.put("zypinyin", "");
                            values.put("hot", ishot);
                            values.put("ly", istravel);
                            // With no incoming aliases, every row for the code is rewritten with
                            // empty alias columns. If several alias rows are stored, they stay as
                            // several identical rows.
                            database.update("cities", values, "code = ?", new String[]{code});
                        }

                    }
                    else
                    {
                        // The code is not stored yet, so rows are only inserted: one per alias, or
                        // a single row with empty alias columns.
                        JSONArray city_aliases = obj.optJSONArray("city_alias");
                        if (city_aliases != null && city_aliases.length() > 0)
                        {
                            for (int k = 0; k < city_aliases.length(); k++)
                            {
                                JSONObject alias = city_aliases.optJSONObject(k);
                                String zhuanyi = alias.optString("city_name");
                                String zypinyin = alias.optString("city_pinyin").toUpperCase();
                                // insert new line
                                ContentValues values = new ContentValues();
                                values.put("code", code);
                                values.put("city", city);
                                values.put("pinyin", pinyin);
                                values.put("zhuanyi", zhuanyi);
                                values.put("zypinyin", zypinyin);
                                values.put("hot", ishot);
                                values.put("ly", istravel);
                                database.insert("cities", null, values);
                            }
                        }
                        else
                        {
                            // insert new line
                            ContentValues values = new ContentValues();
                            values.put("code", code);
                            values.put("city", city);
                            values.put("pinyin", pinyin);
                            values.put("zhuanyi", "");
                            values.put("zypinyin", "");
                            values.put("hot", ishot);
                            values.put("ly", istravel);
                            database.insert("cities", null, values);
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The cursor variable is declared outside the loop and closed here after each
                    // city, including when that city threw.
                    if (cursor != null)
                        cursor.close();
                }
            }

            // Records the server code as the data version by updating every row of the version
            // table. On the first sync the update affects 0 rows, so one row is inserted instead.
            ContentValues values = new ContentValues();
            values.put("version", orderResult.getCode());
            int affected = database.update("version", values, null, null);
            if (affected <= 0)
                database.insert("version", null, values);

            // This must come before endTransaction, otherwise the whole sync is rolled back.
            database.setTransactionSuccessful();
            }
            finally
            {
                // Commits only if setTransactionSuccessful was reached; otherwise every change in
                // this sync is undone.
                database.endTransaction();
            }

        }// end get data success
    }

    /**
     * Turns search text into a quoted LIKE literal with "%" after each character, which matches
     * the characters in order with anything between them. Example: "bj" becomes "BJ" because its
     * first character is a lowercase ASCII letter, giving 'B%J%'. "Bj" keeps its case and gives
     * 'B%j%'. Null or empty text returns "".
     */
    private String buildLikePattern(String text)
    {
        String like = "";
        if (text != null && text.length() > 0)
        {
            char first = text.charAt(0);
            if (((first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z')) && first >= 'a' && first <= 'z')
                text = text.toUpperCase();

            like = "'";
            for (int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                // quotes are doubled so they stay inside the SQL literal
                like += (c == '\'' ? "''" : String.valueOf(c)) + "%";
            }
            like += "'";
        }
        return like;
    }

    private void openDatabase()
    {
        // Fetches the helper for the default cache database from the CacheDao module. If there is
        // no helper, the field stays null and callers take their empty-result path.
        CacheDbHelper helper = ModuleRegistry.getModule(CacheDao.class).getHelper(CacheDao.DEFAULT_DB);
        if (helper != null)
            database = helper.getWritableDatabase();
    }

    private void releaseDatabase()
    {
    }

    /**
     * Opens the database straight away instead of on first use. The field is reassigned even if a
     * handle is already held.
     */
    public void open()
    {
        openDatabase();
    }

    public void close()
    {
        releaseDatabase();
    }

    /**
     * Adds 1 to the cy counter, which drives the recent and common lists, for every row whose city
     * column equals either argument. Each update matches on the city name read from the row, so it
     * touches all alias rows of that city. Returns quietly when no database can be opened.
     */
    public void incrementCityCount(String city, String zhuanyi)
    {
        if (database == null)
            openDatabase();
        if (database == null)
            return;

        // The second argument is compared with the city column too, not with zhuanyi.
        Cursor cursor = database.query("cities", null, "city=? or city=?", new String[]{city, zhuanyi}, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                String city_DB = cursor.getString(cursor.getColumnIndex("city"));
                int count = cursor.getInt(cursor.getColumnIndex("cy")) + 1;
                ContentValues values = new ContentValues();
                values.put("cy", count);
                database.update("cities", values, "city=?", new String[]{city_DB});
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
    }

    /**
     * Returns the code of the first row whose city matches exactly. It returns "" when there is no
     * match, no database, or a query error.
     */
    public String findCodeByCity(String city)
    {
        if (database == null)
            openDatabase();
        if (database == null)
            return "";

        Cursor cursor = null;
        try
        {
            cursor = database.query("cities", new String[]{"code"}, "city = ?", new String[]{city}, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                return code;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return "";
    }

    /**
     * The reverse of findCodeByCity: returns the city of the first row with this code, or "" when
     * there is no match, no database, or an error.
     */
    public String findCityByCode(String code)
    {
        if (database == null)
            openDatabase();
        if (database == null)
            return "";

        Cursor cursor = null;
        try
        {
            cursor = database.query("cities", new String[]{"city"}, "code = ?", new String[]{code}, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                String city = cursor.getString(cursor.getColumnIndex("city"));
                return city;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return "";
    }

    /**
     * Returns up to ten cities with cy above 0, most used first, after a header row. The header is
     * added whenever the query returns a cursor, so an empty history still gives a list of one
     * header.
     */
    public ArrayList<CityIndex> getRecentCities()
    {
        if (database == null)
            openDatabase();

        ArrayList<CityIndex> cities = new ArrayList<CityIndex>();

        if (database != null)
        {
            Cursor cursor = null;
            try
            {
                // Grouping by city folds a city's alias rows into one entry; the final "10" is the
                // row limit.
                cursor = database
                        .query("cities", null, "cy > 0", null, "city", null, "cy DESC", "10");

                if (cursor != null)
                {
                    CityIndex header = new CityIndex();
                    header.setHot(true);
                    header.setName("最近的查询");
                    cities.add(header);

                    while (cursor.moveToNext())
                    {
                        CityIndex city = new CityIndex();
                        city.readFromCursor(cursor);
                        cities.add(city);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }

        return cities;
    }

    /**
     * Same as the recent list but with no limit and a different title.
     */
    public ArrayList<CityIndex> getCommonCities()
    {
        if (database == null)
            openDatabase();

        ArrayList<CityIndex> cities = new ArrayList<CityIndex>();

        if (database != null)
        {
            Cursor cursor = null;
            try
            {
                cursor = database.query("cities", null, "cy > 0", null, "city", null, "cy DESC");

                if (cursor != null)
                {
                    CityIndex header = new CityIndex();
                    header.setHot(true);
                    header.setName("常用城市");
                    cities.add(header);

                    while (cursor.moveToNext())
                    {
                        CityIndex city = new CityIndex();
                        city.readFromCursor(cursor);
                        cities.add(city);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }

        // A list holding only the header means no row matched. It is emptied so callers get an
        // empty list rather than a bare title.
        if (cities.size() == 1)
            cities.remove(0);

        return cities;
    }

    public ArrayList<CityIndex> getHotCities()
    {
        if (database == null)
            openDatabase();

        ArrayList<CityIndex> cities = new ArrayList<CityIndex>();

        if (database != null)
        {
            Cursor cursor = null;
            try
            {
                // Lists the cities flagged hot, one per city name, in pinyin order.
                cursor = database.query("cities", null, "hot > 0", null, "city", null, "pinyin ASC");

                if (cursor != null)
                {
                    CityIndex header = new CityIndex();
                    header.setHot(true);
                    header.setName("热门城市");
                    cities.add(header);

                    while (cursor.moveToNext())
                    {
                        CityIndex city = new CityIndex();
                        city.readFromCursor(cursor);
                        cities.add(city);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }

        if (cities.size() == 1)
            cities.remove(0);

        return cities;
    }

    public ArrayList<CityIndex> getTravelCities()
    {
        if (database == null)
            openDatabase();

        ArrayList<CityIndex> cities = new ArrayList<CityIndex>();

        if (database != null)
        {
            Cursor cursor = null;
            try
            {
                // The travel flag is stored in the ly column and set from istravel during sync.
                cursor = database.query("cities", null, "ly > 0", null, "city", null, "pinyin ASC");

                if (cursor != null)
                {
                    CityIndex header = new CityIndex();
                    header.setHot(true);
                    header.setName("旅游城市");
                    cities.add(header);

                    while (cursor.moveToNext())
                    {
                        CityIndex city = new CityIndex();
                        city.readFromCursor(cursor);
                        cities.add(city);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }

        if (cities.size() == 1)
            cities.remove(0);

        return cities;
    }

    /**
     * Returns every city in pinyin order and puts a header row before each run of cities that
     * share an initial. Example: initials A, A, B give header A, city, city, header B, city.
     * Because lastInitial starts as "#", the first city always gets a header unless its initial is
     * "#".
     */
    public ArrayList<CityIndex> getAllCities()
    {
        if (database == null)
            openDatabase();

        ArrayList<CityIndex> cities = new ArrayList<CityIndex>();

        if (database != null)
        {
            Cursor cursor = null;
            try
            {
                cursor = database.query("cities", null, null, null, "city", null, "pinyin ASC");
                if (cursor != null)
                {
                    String lastInitial = "#";
                    while (cursor.moveToNext())
                    {
                        CityIndex city = new CityIndex();
                        city.readFromCursor(cursor);
                        if (!lastInitial.equals(city.getInitial()))
                        {
                            lastInitial = city.getInitial();
                            CityIndex header = new CityIndex();
                            header.setHot(true);
                            header.setName(lastInitial);
                            cities.add(header);
                        }
                        cities.add(city);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }

        return cities;
    }

    // Fuzzy search on city name, pinyin and aliases
    public ArrayList<CityIndex> searchCities(ArrayList<CityIndex> cities, String searchText)
    {
        if (database == null)
            openDatabase();

        if (database != null && cities != null)
        {
            Cursor cursor = null;
            try
            {
                // The same pattern is tested against the city name, pinyin, alias and alias pinyin
                // columns. Example: "sh" gives 'S%H%', which matches any of those values that
                // contain S and later H.
                String likePattern = buildLikePattern(searchText);
                cursor = database.query("cities", null, "city like " + likePattern + " or pinyin like " + likePattern
                        + " or zhuanyi like " + likePattern + " or zypinyin like " + likePattern, null, "city", null,
                        "pinyin ASC");
                if (cursor != null)
                {
                    // The caller's list is modified in place and returned. It is cleared only
                    // after the query succeeds, so on an exception the caller gets its previous
                    // contents back unchanged.
                    cities.clear();
                    CityIndex header = new CityIndex();
                    header.setHot(true);
                    header.setName("搜索结果");
                    cities.add(header);

                    while (cursor.moveToNext())
                    {
                        CityIndex city = new CityIndex();
                        city.readFromCursor(cursor);
                        cities.add(city);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }

        return cities;
    }
}
