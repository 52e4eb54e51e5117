/*
 * Stores airport codes with their names, cities and pinyin in an SQLite table, and looks up a name
 * or city by code. A single instance from getInstance shares one static database handle that each
 * data method opens lazily from the cache helper registered for CacheDao; close() leaves it open.
 * saveAirports upserts a batch from a SearchResult together with its version in one transaction,
 * and getVersion reads that version back.
 */
package com.quavitia.model.plane;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import com.quavitia.core.KxApplication;
import com.quavitia.model.plane.bean.SearchResult;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;
import com.quavitia.plane2.db.cache.CacheDbHelper;

public class AirportDatabase {

	/**
	 * Static, so the handle outlives the instance; it stays null while the cache helper cannot be
	 * obtained, and each data method retries opening it when it is null.
	 */
	private static SQLiteDatabase db;

	private String dbPath;

	private KxApplication context;

	private static AirportDatabase instance = null;

	/**
	 * The first call creates the instance; later calls reuse it and ignore their argument.
	 */
	public static AirportDatabase getInstance(KxApplication defaultApplication) {
		if (instance == null) {
			instance = new AirportDatabase(defaultApplication);
		}
		return instance;

	}

	private AirportDatabase(KxApplication context) {
		this.context = context;
		deleteOldDatabase(context.getApplicationContext());
	}

	public void deleteOldDatabase(Context ctx) {
		// The directory comes from getChannelId() on the first call and is kept for later calls.
		if (dbPath == null)
			dbPath = context.getChannelId();
		File oldDb = new File(dbPath + "/kxairports5.2.db.new.db");
		if (oldDb.exists()) {
			try {
				oldDb.delete();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * If the helper is missing or opening throws SQLException, db keeps its previous value, so
	 * callers must check it for null.
	 */
	private synchronized void openDatabase() {
		try {
			CacheDbHelper helper = ModuleRegistry.getModule(CacheDao.class)
					.getCacheHelper(CacheDao.CACHE_DB_NAME);
			if (helper != null) {
				db = helper.getWritableDatabase();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private synchronized void releaseDatabase() {
		// 不主动关闭数据库
	}

	public synchronized void open() {
		openDatabase();
	}

	public synchronized void close() {
		releaseDatabase();
	}

	public synchronized void saveAirports(SearchResult result) {
		if (db == null) {
			openDatabase();
		}
		// Returns without writing when the result is null or unsuccessful, or when the database
		// could not be opened.
		if (result == null || db == null) {
			return;
		}
		if (!result.isSuccess())
			return;
		Cursor cursor = null;
		ArrayList<JSONObject> arylAirports = result.getData();

		// Rows and version share one transaction: setTransactionSuccessful is reached only after
		// the loop, and endTransaction in finally rolls back if anything outside the per-row catch
		// throws.
		db.beginTransaction();
		try {
		for (int n = 0; n < arylAirports.size(); n++) {
			// Each record has its own catch, so a bad record is logged and skipped while the rest
			// are still saved.
			try {
				JSONObject airport = arylAirports.get(n);

				String code = airport.optString("airport_code");
				String name = airport.optString("airport_name");
				String city = airport.optString("city_name");
				String pinyin = airport.optString("pinyin").toUpperCase();

				// Whether the code is already stored decides update or insert; with three records
				// of which one code exists, one row is updated and two are inserted.
				cursor = db.query("airports", null, "code = ?", new String[] { code }, null,
						null, null);

				if (cursor != null && cursor.getCount() > 0) {
					ContentValues args = new ContentValues();
					args.put("code", code);
					args.put("name", name);
					args.put("city", city);
					args.put("pinyin", pinyin);
					db.update("airports", args, "code = ?", new String[] { code });
				} else {
					ContentValues args = new ContentValues();
					args.put("code", code);
					args.put("name", name);
					args.put("city", city);
					args.put("pinyin", pinyin);
					db.insert("airports", null, args);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		ContentValues args = new ContentValues();
		args.put("version", result.getCode());

		// The version table is kept as a single row: every row is updated, and a row is inserted
		// only when none was updated.
		if (db.update("version", args, null, null) <= 0) {
			db.insert("version", null, args);
		}

		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public int getVersion() {
		if (db == null) {
			openDatabase();
		}
		if (db == null)
			return 0;

		Cursor cursor = null;
		try {
			cursor = db.query("version", null, null, null, null, null, null, "1");
			// An empty version table is seeded with 0 so later saves update that row; 0 is also
			// returned when the database is unavailable or the query fails.
			if (cursor == null || cursor.getCount() <= 0) {
				// create
				ContentValues args = new ContentValues();
				args.put("version", 0);
				if (db != null) {
					db.insert("version", null, args);
				}
				return 0;
			} else if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("version"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	/**
	 * Returns the name from the first row matching the code, or an empty string when no row
	 * matches, the database is unavailable or the query fails.
	 */
	public String getAirportName(String code) {
		Cursor cursor = null;
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			try {
				cursor = db.query("airports", new String[] { "name" }, "code = ?",
						new String[] { code }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndex("name"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return "";
	}

	/**
	 * Same lookup as getAirportName, reading the city column instead.
	 */
	public String getAirportCity(String code) {

		Cursor cursor = null;
		if (db == null) {
			openDatabase();
		}

		if (db != null) {
			try {
				cursor = db.query("airports", new String[] { "city" }, "code = ?",
						new String[] { code }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndex("city"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return "";
	}

}
