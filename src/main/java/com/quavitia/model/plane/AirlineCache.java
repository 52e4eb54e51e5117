/*
 * Keeps a local SQLite cache of airline records (code, short name, full name and logo URL) plus
 * one cache version number, and looks airlines up by code or by short name. One shared instance is
 * created by whichever getInstance overload runs first, and its constructor deletes a leftover
 * database file from a directory. The database handle comes from the CacheDbHelper registered with
 * CacheDao. Each public read or write opens that handle on first use, so calling open() beforehand
 * is optional. Lookups print query failures and return an empty string or 0 in their place.
 */
package com.quavitia.model.plane;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxApplication;
import com.quavitia.model.plane.bean.ListResult;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;
import com.quavitia.plane2.db.cache.CacheDbHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class AirlineCache {
	private String dirPath;
	private SQLiteDatabase database;
	private KxApplication appEnvironment;

	private static AirlineCache instance = null;

	/**
	 * Lazily created singleton: once an instance exists, the context and dir arguments are
	 * ignored, so the first caller's directory is the one used.
	 */
	public static AirlineCache getInstance(Context context, String dir) {
		if (instance == null) {
			instance = new AirlineCache(context, dir);
		}
		return instance;
	}

	/**
	 * Shares the instance field with the other overload. An instance built here has no dirPath, so
	 * deleteOldDatabase falls back to the application's channel id as the directory.
	 */
	public static AirlineCache getInstance(KxApplication kxApp) {
		if (instance == null) {
			instance = new AirlineCache(kxApp);
		}
		return instance;
	}

	private AirlineCache(Context context, String dir) {
		dirPath = dir;
		deleteOldDatabase(context);
	}

	private AirlineCache(KxApplication kxApp) {
		appEnvironment = kxApp;
		deleteOldDatabase(appEnvironment.getApplicationContext());
	}

	/**
	 * Builds the path from dirPath plus a fixed file name and deletes that file if it exists. The
	 * context argument is not read. The boolean result of delete is discarded and any exception is
	 * swallowed.
	 */
	public void deleteOldDatabase(Context context) {
		// Only taken when the KxApplication constructor ran; a dir passed to the other constructor
		// is kept.
		if (dirPath == null) {
			dirPath = appEnvironment.getChannelId();
		}
		File file = new File(dirPath + "/kxairlines5.2.db.new.db");
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {
				;
			}
		}
	}

	// 打开数据库,如果不存在就创建
	private void openDatabase() {
		// Leaves database null if no helper is registered under CacheDao.DB_NAME or if
		// getWritableDatabase throws SQLException. Callers then see null and skip their work.
		try {
			CacheDao cacheDao = ModuleRegistry.getModule(CacheDao.class);
			CacheDbHelper airlineHelperDb = cacheDao
					.getDbHelper(CacheDao.DB_NAME);
			if (null != airlineHelperDb) {
				database = airlineHelperDb.getWritableDatabase();
			}
		} catch (SQLException sqle) {
				sqle.printStackTrace();
		}
	}

	private void releaseResources() {
	}

	public void open() {
		openDatabase();
	}

	/**
	 * releaseResources has an empty body, so the database handle stays set and later calls reuse
	 * it.
	 */
	public void close() {
		releaseResources();
	}

	/**
	 * 保存航空公司数据及缓存版本号
	 */
	public void saveAirlines(ListResult listResult) {
		// Lazy open. If it still yields null, or the result is null or not successful, nothing is
		// written.
		if (database == null) {
			openDatabase();
		}
		if (null != listResult && null != database && listResult.isSuccess()) {
			ArrayList<JSONObject> airlines = listResult.getData();
			// All upserts and the version write share one transaction. They are committed only if
			// setTransactionSuccessful is reached; endTransaction in the finally ends the
			// transaction either way.
			database.beginTransaction();
			try {
			Cursor cursor = null;
			for (int i = 0; i < airlines.size(); i++) {
				// Errors for one airline are caught per item, so a bad entry is skipped and the
				// rest of the batch continues. Missing JSON keys become empty strings through
				// optString.
				try {
					JSONObject obj = airlines.get(i);
					String company_code = obj.optString("airline_code");
					String short_name = obj
							.optString("airline_name_short");
					String full_name = obj.optString("airline_name_full");
					String image_url = obj.optString("airline_image_url");

					// Upsert keyed on code: a matching row is updated in place, otherwise a new
					// row is inserted, so repeated saves of one code do not add rows.
					cursor = database.query("airlines", null, "code = ?",
							new String[] { company_code }, null, null, null);
					if (null != cursor && cursor.getCount() > 0) {
						ContentValues values = new ContentValues();
						values.put("code", company_code);
						values.put("shortname", short_name);
						values.put("fullname", full_name);
						values.put("imageurl", image_url);
						database.update("airlines", values, "code = ?",
								new String[] { company_code });
					} else {
						ContentValues values = new ContentValues();
						values.put("code", company_code);
						values.put("shortname", short_name);
						values.put("fullname", full_name);
						values.put("imageurl", image_url);
						database.insert("airlines", null, values);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}

			// 版本号入库
			ContentValues cvsVersion = new ContentValues();
			cvsVersion.put("version", listResult.getCode());
			// An update with no where clause rewrites every version row. Zero changed rows means
			// the table was empty, so one row is inserted.
			int columns = database.update("version", cvsVersion, null, null);
			if (columns <= 0) // 更新失败，数据库没有版本号，应该插入一条新纪录
			{
				database.insert("version", null, cvsVersion);
			}

			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * 获取缓存数据库版本号
	 */
	public int getVersion() {
		if (database == null) {
			openDatabase();
		}

		if (null != database) {
			Cursor cursor = null;
			try {
				// The limit "1" reads at most one row, the first in the table's unspecified order.
				cursor = database.query("version", null, null, null, null,
						null, null, "1");

				if (null == cursor || cursor.getCount() <= 0) // 没有版本记录
				{
					// 插入一个初始值
					ContentValues cvs = new ContentValues();
					cvs.put("version", 0);
					if (null != database) {
						database.insert("version", null, cvs);
					}
					return 0; // 刚刚插入数据库的，版本号定义为0
				} else // 请求版本号不为空
				{
					if (cursor.moveToFirst()) // 存在一条记录
					{
						int version = cursor.getInt(cursor
								.getColumnIndex("version")); // 获取版本号,如果为"" 则相当于为0
						return version;
					} else {
						return 0;
					}
				}
			} catch (Exception e) {
				// The exception is printed, the cursor is closed in the finally, and control
				// reaches the final return 0.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return 0;
	}

	/**
	 * 获取航空公司编码
	 * @param shortname 航空公司短名称
	 */
	public String getCodeByShortName(String shortname){
		if(!StringUtils.isEmpty(shortname)){
			if (database == null) {
				openDatabase();
			}
			if(database!=null){
				String code = "";
				Cursor cursor = null;
				try {
					// Returns the code of the first row whose shortname matches exactly. It
					// returns "" when the name is empty, the database cannot be opened, nothing
					// matches or the query throws.
					cursor = database.query("airlines", null, "shortname=?", new String[]{shortname}, null, null, null);
					if(cursor!=null && cursor.getCount()>0){
						cursor.moveToFirst();
						code = cursor.getString(cursor.getColumnIndex("code"));
						return code;
					}
					return "";
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if(cursor!=null)
						cursor.close();
				}
			}
		}
		return "";
	}
	
	/**
	 * 获取航空公司logo地址
	 * @param code 航空公司编码
	 */
	public String getImageUrlByCode(String code){
		if(!StringUtils.isEmpty(code)){
			if (database == null) {
				openDatabase();
			}
			if(database!=null){
				String imageurl = "";
				Cursor cursor = null;
				try {
					// Same lookup pattern as getCodeByShortName, keyed on code and returning the
					// imageurl column.
					cursor = database.query("airlines", null, "code=?", new String[]{code}, null, null, null);
					if(cursor!=null && cursor.getCount()>0){
						cursor.moveToFirst();
						imageurl = cursor.getString(cursor.getColumnIndex("imageurl"));
						return imageurl;
					}
					return "";
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if(cursor!=null){
						cursor.close();
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * 获取航空公司短名称
	 * @param code 航空公司编码
	 */
	public String getShortNameByCode(String code){
		if(!StringUtils.isEmpty(code)){
			if (database == null) {
				openDatabase();
			}
			if(database!=null){
				String shortname = "";
				Cursor cursor = null;
				try {
					// Keyed on code and returning the shortname column, with the same empty-string
					// fallbacks.
					cursor = database.query("airlines", null, "code=?", new String[]{code}, null, null, null);
					if(cursor!=null && cursor.getCount()>0){
						cursor.moveToFirst();
						shortname = cursor.getString(cursor.getColumnIndex("shortname"));
						return shortname;
					}
					return "";
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if(cursor!=null){
						cursor.close();
					}
				}
			}
		}
		return "";
	}

}
