/*
 * Keeps the local SQLite city list used for flight search and turns it into sectioned lists for
 * the UI. updateDataByCityCodeResult rebuilds the cities table from a server CityCodeResult and
 * records its version in one transaction. Other methods count recent lookups, map between city
 * names and codes, and build titled PlaneCity lists. Every public method shares the db handle,
 * which openWriteDb fills lazily from DataCacheManager. When no database helper is available,
 * methods return 0, an empty string or an empty list instead of failing. Building an instance
 * first deletes two leftover database files.
 */
package com.quavitia.model.plane;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavitia.core.KxApplication;
import com.quavitia.model.plane.bean.CityCodeResult;
import com.quavitia.model.plane.bean.PlaneCity;
import com.quavitia.plane2.controller.ModuleController;
import com.quavitia.plane2.db.DataCacheManager;
import com.quavitia.plane2.db.cache.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaneCityDatabaseHelper {
    public static final String DATABASE_NAME = "kxcities5.2.db";
    /**
     * This file and OLD_DATABASE are deleted by checkDatabase each time a helper is built;
     * DATABASE_NAME is not touched by the shown code.
     */
    public static final String DATABASE_NAME_NEW = "kxcities5.2.db.new.db";
    public static final String OLD_DATABASE = "kxcities.db.new.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * The shown code uses these columns: code, city, pinyin, zhuanyi (alias name), zypinyin (alias
     * pinyin), hot, ly and cy (query count); a city with several aliases has one row per alias.
     */
    public static final String TABLE_CITIES = "cities";
    /**
     * The shown code treats this table as a single row holding an integer version column.
     */
    public static final String TABLE_VERSION = "version";

    /**
     * Shared by every method and set only by openWriteDb; it stays null while DataCacheManager has
     * no DB_CITIES helper, and each method re-checks it before use.
     */
    private SQLiteDatabase db;
    private KxApplication app;
    public PlaneCityDatabaseHelper(KxApplication app) {
        this.app = app;
        checkDatabase();          // 删除遗留的旧数据库文件
    }

    /**
     * Delete failures are caught and printed, so a locked or undeletable file never stops
     * construction.
     */
    private void checkDatabase() {
        File olddbFile = new File(app.getDbPath() + "/" + OLD_DATABASE);
        File newDbFile = new File(app.getDbPath() + "/" + DATABASE_NAME_NEW);
        if (olddbFile.exists()) {
            try {
                olddbFile.delete();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (newDbFile.exists()) {
            try {
                newDbFile.delete();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Synchronized so two rebuilds cannot interleave inside one transaction; the other methods are
     * not synchronized and may read the table while it is being rewritten.
     */
    public synchronized void updateDataByCityCodeResult(CityCodeResult result) {
        if (db == null) {
            openWriteDb();
        }
        // A null result, no database, or a result without new data leaves both tables untouched,
        // so the stored version does not change either.
        if (result==null || db==null || !result.hasNewData()) {
            return;
        }
        db.beginTransaction();
        // Because the table is emptied first, the "already exists" branch below can only be
        // reached when an earlier entry in this same list carries the same city_code; a list with
        // unique codes goes through the insert branch for every entry.
        db.delete(TABLE_CITIES, null, null);       // 先清空。。。
        
        Cursor cur=null;
        ArrayList<JSONObject> codes = result.getCodeJsonList();
        for (int i=0; i<codes.size(); i++) {
            try {
                JSONObject obj = codes.get(i);
                String code = obj.optString("city_code");
                String name = obj.optString("city_name");
                String pinyin = obj.optString("city_pinyin").toUpperCase();
                String hot = obj.optString("ishot").toUpperCase();
                String travel = obj.optString("istravel").toUpperCase();
                
                // This cursor is taken before this entry's alias rows are written, so the cleanup
                // loop further down sees only rows that existed before this entry.
                cur = db.query(TABLE_CITIES, null, "code = ?", new String[] { code }, null, null, null);
                if (cur!=null  && cur.getCount()>0) {
                    // 已存在，更新
                    JSONArray alias = obj.optJSONArray("city_alias");
                    if (alias!=null  &&  alias.length()>0) {
                        ArrayList<String> anames = new ArrayList<String>();
                        for (int k=0; k<alias.length(); k++) {
                            JSONObject aObj = alias.optJSONObject(k);
                            String aname = aObj.optString("city_name");
                            String apinyin = aObj.optString("city_pinyin").toUpperCase();
                            anames.add(aname);
                            
                            Cursor aliascur = null;
                            // Matching on code plus alias name makes a repeated alias update its
                            // row in place instead of adding a second row with the same code and
                            // alias.
                            aliascur = db.query(TABLE_CITIES, null, "code = ? and zhuanyi = ?", new String[]{code, aname}, null, null, null);
                            if(aliascur!=null  && aliascur.getCount()>0) {
                                // zhuanyi 已存在，更新
                                ContentValues cvs=new ContentValues();
                                cvs.put("code", code);
                                cvs.put("city", name);
                                cvs.put("pinyin", pinyin);
                                cvs.put("zhuanyi", aname);
                                cvs.put("zypinyin", apinyin);
                                cvs.put("hot", hot);
                                cvs.put("ly", travel);
                                db.update(TABLE_CITIES, cvs, "code = ? and zhuanyi = ?", new String[]{code, aname});
                            }
                            else {
                                // zhuanyi 不存在，insert
                                ContentValues cvs=new ContentValues();
                                cvs.put("code", code);
                                cvs.put("city", name);
                                cvs.put("pinyin", pinyin);
                                cvs.put("zhuanyi", aname);
                                cvs.put("zypinyin", apinyin);
                                cvs.put("hot", hot);
                                cvs.put("ly", travel);
                                db.insert(TABLE_CITIES, null, cvs);
                            }
                            if (aliascur != null) {
                                aliascur.close();
                            }
                        }         // end for
                        // 查看数据库中是否，有的转移机场已经不在当前服务器返回结果中。。。如果非，则删除该转移机场
                        while(cur.moveToNext()) {
                            String aname = cur.getString(cur.getColumnIndex("zhuanyi"));
                            if (!anames.contains(aname)) {
                                // 删除
                                db.delete(TABLE_CITIES, "code = ? and zhuanyi = ?", new String[]{code, aname});
                            }
                        }            
                    }
                    else {
                        // 无机场转移
                        ContentValues cvs=new ContentValues();
                        // A duplicate code without aliases overwrites every row for that code and
                        // blanks its alias columns, so any earlier alias rows lose their alias
                        // names.
                        cvs.put("code", code);
                        cvs.put("city", name);
                        cvs.put("pinyin", pinyin);
                        cvs.put("zhuanyi", "");
                        cvs.put("zypinyin", "");
                        cvs.put("hot", hot);
                        cvs.put("ly", travel);
                        db.update(TABLE_CITIES, cvs, "code = ?", new String[]{code});
                    }
                    
                   
                }
                else {
                    // A new code gets one row per alias, each repeating the city's code, name,
                    // pinyin and flags; hot and ly are stored as the uppercased strings from the
                    // JSON.
                    JSONArray alias = obj.optJSONArray("city_alias");
                    if (alias!=null  &&  alias.length()>0) {
                        for (int k=0; k<alias.length(); k++) {
                            JSONObject aObj = alias.optJSONObject(k);
                            String aname = aObj.optString("city_name");
                            String apinyin = aObj.optString("city_pinyin").toUpperCase();
                            
                            ContentValues cvs=new ContentValues();
                            cvs.put("code", code);
                            cvs.put("city", name);
                            cvs.put("pinyin", pinyin);
                            cvs.put("zhuanyi", aname);
                            cvs.put("zypinyin", apinyin);
                            cvs.put("hot", hot);
                            cvs.put("ly", travel);
                            db.insert(TABLE_CITIES, null, cvs);
                        }
                    }
                    else {
                        // 无机场转移
                        ContentValues cvs=new ContentValues();
                        cvs.put("code", code);
                        cvs.put("city", name);
                        cvs.put("pinyin", pinyin);
                        cvs.put("zhuanyi", "");
                        cvs.put("zypinyin", "");
                        cvs.put("hot", hot);
                        cvs.put("ly", travel);
                        db.insert(TABLE_CITIES, null, cvs);
                    }
                }  
            }catch (Exception e) {
                // A failure on one city, such as a null alias entry, is logged and skips the rest
                // of that city only; the loop goes on with the next city, and rows already written
                // stay in the transaction.
                e.printStackTrace();
            }   
            finally {
                // cur is reused on each pass, so it is closed here every iteration.
                if (cur != null) {
                    cur.close();
                }
            } 
        }              // for
        
        
        // 版本号特殊处理
        ContentValues ver=new ContentValues();           // 版本号
        ver.put("version", result.getVersion());
        // Updating with no where clause rewrites every version row; an insert happens only when
        // the table is still empty, so repeated updates keep a single row.
        int ucount = db.update(TABLE_VERSION, ver, null, null);
        if (ucount < 1) {
            db.insert(TABLE_VERSION, null, ver);
        }
        
        // Marking success before endTransaction makes the delete, all inserts and the version
        // write commit together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Builds a quoted LIKE pattern with a % after every character, so the input matches when its
     * characters appear in order. For example, "bj" becomes 'B%J%' and "a'b" becomes 'A%''%B%'.
     * Null or empty input returns an empty string.
     */
    private String makeLikeSelection(String str) {
        String sstr = "";
        if (str!=null  &&  str.length()>0) {
            char f = str.charAt(0);
            // The string is uppercased only when its first character is a lowercase ASCII letter;
            // input that starts with a Chinese character or a digit keeps its case.
            if ( (f>='A'  &&  f<='Z')   ||   (f>='a'  &&  f<='z')) {
                if (f>='a' && f<='z') {
                    // lower
                    str = str.toUpperCase();
                }
            }
            sstr = "'";
            for(int i=0; i<str.length(); i++) {
                char cr = str.charAt(i);
                // 转义单引号，避免破坏SQL字符串
                if (cr == '\'') {
                    sstr += "''";
                } else {
                    sstr += cr;
                }
                sstr += "%";
            }
            sstr += "'";
        }
        return sstr;
    }

    /**
     * Leaves db unchanged when the DB_CITIES helper is null, so callers must still check db
     * afterwards.
     */
    private void openWriteDb() {
        DataCacheManager dcm = (DataCacheManager) ModuleController.getModule(DataCacheManager.class);
        DatabaseHelper dhelp = dcm.getDataBase(DataCacheManager.DB_CITIES);
        if (dhelp != null) {
            db = dhelp.getWritableDatabase();
        }
    }

    private void closeWriteDb() {
    }

    public void open() {
        openWriteDb();
    }

    /**
     * closeWriteDb has an empty body, so the db reference stays set and later calls reuse it.
     */
    public void close() {
        closeWriteDb();
    }
    
    /**
     * Reads the first version row. An empty table gets a row with version 0 and returns 0, so the
     * first server result with new data replaces that row. Errors and a missing database also
     * return 0.
     */
    public int getDataVersion() {
        if (db == null) {
            openWriteDb();
        }
        if (db != null) {
            Cursor cur = null;
            try {
                cur = db.query(TABLE_VERSION, null, null, null, null, null, null, "1");
                if (cur == null  ||  cur.getCount()<=0) {
                    // insert
                    ContentValues values = new ContentValues();
                    values.put("version", 0);
                    if (db!=null) {
                        db.insert(TABLE_VERSION, null, values);
                    }
                }
                else {
                    if (cur.moveToFirst()) {
                        return cur.getInt(cur.getColumnIndex("version"));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if ( cur != null) {
                    cur.close();
                }
            }
        }
        return 0;
    }

    /**
     * Raises the cy count for the departure and arrival city names; names that match no row are
     * ignored.
     */
    public void updateRecentCities(String dep, String arr) {
        if (db == null) {
            openWriteDb();
        }
        if (db != null) {
            Cursor cur = db.query(TABLE_CITIES, null, "city=? or city=?", new String[] { dep, arr }, null, null, null);
            if (cur != null  &&  cur.getCount()>0) {
                while(cur.moveToNext()) {
                    String tcity = cur.getString(cur.getColumnIndex("city"));
                    int cy = cur.getInt(cur.getColumnIndex("cy"));
                    cy++;
                    
                    ContentValues values = new ContentValues();
                    values.put("cy", cy);               // 近期查询次数++
                    // The update matches by city name, so each matched row writes its own cy plus
                    // one to every alias row of that city.
                    db.update(TABLE_CITIES, values, "city=?", new String[]{ tcity });
                }
            }
            if (cur!=null) {
                cur.close();
            }
        }
    }

    /**
     * Returns the code of the first row whose city name matches exactly; a missing database, no
     * match or a query error gives an empty string.
     */
    public String getCodeByName(String city) {
        if (db == null) {
            openWriteDb();
        }
        if (db != null) {
            String code = "";
            Cursor cur = null;        
            try {
                cur = db.query(TABLE_CITIES, new String[] { "code" }, "city = ?", new String[] { city }, null, null, null);
                if (cur != null && cur.getCount() > 0) {
                    if (cur.moveToFirst()) {
                        code = cur.getString(cur.getColumnIndex("code"));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }    
            finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return code;
        }
        return "";
    }

    /**
     * Returns the city name of the first row with this code; the rows of one code share the same
     * city name, so any row gives the same answer. Failures give an empty string.
     */
    public String getNameByCode(String code) {
        if (db == null) {
            openWriteDb();
        }

        if (db != null) {
            String name = "";
            Cursor cur = null;
            try {
                cur = db.query(TABLE_CITIES, new String[] { "city" }, "code = ?", new String[] { code }, null, null, null);
                if (cur != null && cur.getCount() > 0) {
                    if (cur.moveToFirst()) {
                        name = cur.getString(cur.getColumnIndex("city"));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return name;
        }
        return "";
    }
    
    
    /**
     * Unlike the other section builders, this keeps its title row even when no city has been
     * queried, so the result has one item then.
     */
    public ArrayList<PlaneCity> getRecentCities() {
        if (db == null) {
            openWriteDb();
        }
        ArrayList<PlaneCity> list = new ArrayList<PlaneCity>();

        if (db != null) {
            Cursor cur=null;
            try {
                // Grouping by city folds the alias rows into one entry per city; the last argument
                // limits the list to the 10 cities with the highest cy.
                cur = db.query(TABLE_CITIES, null, "cy > 0", null, "city", null, "cy DESC", "10" );
                if (cur != null) {
                    PlaneCity title = new PlaneCity();
                    title.setIstitle(true);
                    title.setTitle("最近的查询");
                    list.add(title);
                    
                    while(cur.moveToNext()) {
                        PlaneCity temp = new PlaneCity();
                        temp.setValuesWithCursor(cur);
                        list.add(temp);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cur!=null) {
                    cur.close();
                }
            }        
        }
        return list;
    }
    
    
    /**
     * Uses the same filter as getRecentCities but without the limit of 10, so every city queried
     * at least once is listed.
     */
    public ArrayList<PlaneCity> getChangyongCities() {
        if (db == null) {
            openWriteDb();
        }
        ArrayList<PlaneCity> list = new ArrayList<PlaneCity>();

        if (db != null) {
            Cursor cur=null;
            try {
                cur = db.query(TABLE_CITIES, null, "cy > 0", null, "city", null, "cy DESC");
                if (cur != null) {
                    PlaneCity title = new PlaneCity();
                    title.setIstitle(true);
                    title.setTitle("常用城市");
                    list.add(title);
                    
                    while(cur.moveToNext()) {
                        PlaneCity temp = new PlaneCity();
                        temp.setValuesWithCursor(cur);
                        list.add(temp);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cur!=null) {
                    cur.close();
                }
            }        
        }
        
        // A list holding only the title means nothing matched, so the title is dropped and the
        // caller gets an empty list.
        if (list.size() == 1) {
            list.remove(0);
        }
        return list;
    }
    
    
    public ArrayList<PlaneCity> getHotCities() {
        if (db == null) {
            openWriteDb();
        }
        ArrayList<PlaneCity> list = new ArrayList<PlaneCity>();

        if (db != null) {
            Cursor cur=null;
            try {
                // hot holds the uppercased ishot string from the server, and this filter decides
                // which of those values count as hot.
                cur = db.query(TABLE_CITIES, null, "hot > 0", null, "city", null, "pinyin ASC");
                if (cur != null) {
                    PlaneCity title = new PlaneCity();
                    title.setIstitle(true);
                    title.setTitle("热门城市");
                    list.add(title);
                    
                    while(cur.moveToNext()) {
                        PlaneCity temp = new PlaneCity();
                        temp.setValuesWithCursor(cur);
                        list.add(temp);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cur!=null) {
                    cur.close();
                }
            }        
        }
        
        if (list.size() == 1) {
            list.remove(0);
        }
        return list;
    }
    
    
    /**
     * Same shape as getHotCities but filtered on the travel flag ly.
     */
    public ArrayList<PlaneCity> getLvyouCities() {
        if (db == null) {
            openWriteDb();
        }
        ArrayList<PlaneCity> list = new ArrayList<PlaneCity>();

        if (db != null) {
            Cursor cur=null;
            try {
                cur = db.query(TABLE_CITIES, null, "ly > 0", null, "city", null, "pinyin ASC");
                if (cur != null) {
                    PlaneCity title = new PlaneCity();
                    title.setIstitle(true);
                    title.setTitle("旅游城市");
                    list.add(title);
                    
                    while(cur.moveToNext()) {
                        PlaneCity temp = new PlaneCity();
                        temp.setValuesWithCursor(cur);
                        list.add(temp);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cur!=null) {
                    cur.close();
                }
            }        
        }
        
        if (list.size() == 1) {
            list.remove(0);
        }
        return list;
    }

    /**
     * Produces every city once, in pinyin order, with a title row placed before each run of cities
     * that share a first character.
     */
    public ArrayList<PlaneCity> getAllCities() {
        if (db == null) {
            openWriteDb();
        }
        ArrayList<PlaneCity> list = new ArrayList<PlaneCity>();
        // Starting with "#" makes the first city open a section, unless its getFchar value is "#"
        // itself.
        String fc = "#";
        
        if (db != null) {
            Cursor cur = null;
            try {
                cur = db.query(TABLE_CITIES, null, null, null, "city", null, "pinyin ASC");
                if (cur != null) {
                    while (cur.moveToNext()) {
                        PlaneCity temp = new PlaneCity();
                        temp.setValuesWithCursor(cur);
                        
                        // For example, cities with getFchar values B, B, C give the items: title
                        // B, city, city, title C, city.
                        if (!fc.equals(temp.getFchar())) {
                            fc = temp.getFchar();
                            
                            // 设置标题
                            PlaneCity tcity = new PlaneCity();
                            tcity.setIstitle(true);
                            tcity.setTitle(fc);
                            list.add(tcity);
                        }
                        list.add(temp);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if ( cur != null) {
                    cur.close();
                }
            }
        }
        return list;
    }

    /**
     * Fills the caller's list in place and returns it; a null list comes back as null, and on a
     * query error the list is returned unchanged.
     */
    public ArrayList<PlaneCity> getSearchInputCities(ArrayList<PlaneCity> mlist, String input) {
        if (db == null) {
            openWriteDb();
        }
        if (db != null  &&  mlist!=null) {
            Cursor cur = null;
            try {
                String sel = makeLikeSelection(input);
                // The pattern is matched against the city name, its pinyin, the alias name and the
                // alias pinyin, so searching by an alias finds its city; grouping keeps one row
                // per city.
                cur = db.query(TABLE_CITIES, null, "city like " + sel + " or pinyin like " + sel + " or zhuanyi like " + sel + " or zypinyin like " + sel, null, "city", null, "pinyin ASC");
                if (cur != null) {
                    // Clearing happens only after the query succeeds, so earlier results stay on
                    // screen if the search fails.
                    mlist.clear();
                    PlaneCity temp = new PlaneCity();
                    temp.setIstitle(true);
                    temp.setTitle("搜索结果");
                    mlist.add(temp);
                    
                    while (cur.moveToNext()) {
                        PlaneCity city = new PlaneCity();
                        city.setValuesWithCursor(cur);
                        mlist.add(city);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return mlist;
    }
}
