/*
 * Process-wide singleton for reading and writing the cached airline table (code, short name, full
 * name, image URL) and its version row, kept in the database that the DataCacheManager module
 * holds for airline data. The writable handle is opened lazily by whichever method first needs it
 * and kept in wdb for later calls. updateDataByAirlineCodeResult upserts server rows and records
 * the new version in one transaction, and each getter looks up one column by another, returning ""
 * when nothing matches or the database can't be opened. Creating the instance deletes a leftover
 * file named DATABASE_NAME_NEW from the database directory.
 */
package com.quavitia.model.plane;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.quavitia.apps.Tools;
import com.quavitia.core.KxApplication;
import com.quavitia.model.plane.bean.AirlineCodeResult;
import com.quavitia.plane2.controller.ModuleController;
import com.quavitia.plane2.db.DataCacheManager;
import com.quavitia.plane2.db.cache.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class PlaneAirlinesDatabaseHelper {
	public static final String TABLE_AIRLINES = "airlines";

	public static final String TABLE_VERSION = "version";

	public static final String DATABASE_NAME_NEW = "kxairlines5.2.db.new.db";

	public static final String DATABASE_NAME = "kxairlines5.2.db";

	public static final int DATABASE_VERSION = 1;

	private static PlaneAirlinesDatabaseHelper me = null;

	private KxApplication app;
	private String path;

	private SQLiteDatabase wdb;

	/**
	 * Only the first call of either overload constructs the instance; later calls return it and
	 * ignore their arguments, so the path given here counts only the first time.
	 */
	public static PlaneAirlinesDatabaseHelper getInstance(Context context,
			String path) {
		if (me == null) {
			me = new PlaneAirlinesDatabaseHelper(context, path);
		}
		return me;
	}

	/**
	 * Shares the single instance with the other overload; the database path is then taken from
	 * app.getDbPath().
	 */
	public static PlaneAirlinesDatabaseHelper getInstance(KxApplication app) {
		if (me == null) {
			me = new PlaneAirlinesDatabaseHelper(app);
		}
		return me;
	}

	private PlaneAirlinesDatabaseHelper(Context context, String path) {
		this.path = path;
		checkDatabase(context);
	}

	private PlaneAirlinesDatabaseHelper(KxApplication app) {
		this.app = app;
		checkDatabase(app.getApplicationContext());
	}

	/**
	 * With the Context constructor app stays null, so path must be supplied there; otherwise it
	 * falls back to app.getDbPath(). Deletion problems are ignored.
	 */
	public void checkDatabase(Context context) {
		if (path == null) {
			path = app.getDbPath();
		}
		File file = new File(path + "/" + DATABASE_NAME_NEW);
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * wdb stays null when the module has no helper for DB_AIRLINES or opening throws SQLException;
	 * callers then skip their work.
	 */
	private void openWriteDb() {
		try {
			DataCacheManager dbcache = (DataCacheManager) ModuleController
					.getModule(DataCacheManager.class);
			DatabaseHelper helper = dbcache
					.getDataBase(DataCacheManager.DB_AIRLINES);
			if (helper != null)
				wdb = helper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void closeWriteDb() {
	}

	/**
	 * Optional, since every accessor opens the database on demand.
	 */
	public void open() {
		openWriteDb();
	}

	public void close() {
		closeWriteDb();
	}

	/**
	 * Skips all work when acode is null, reports no new data, or the database can't be opened.
	 */
	public void updateDataByAirlineCodeResult(AirlineCodeResult acode) {
		if (wdb == null) {
			openWriteDb();
		}
		Cursor cursor = null;
		if (acode != null && wdb != null && acode.hasNewData()) {
			ArrayList<JSONObject> datalist = acode.getCodeJsonList();
			wdb.beginTransaction();
			for (int i = 0; i < datalist.size(); i++) {
				try {
					JSONObject obj = datalist.get(i);
					String code = obj.optString("airline_code");
					String shortname = obj.optString("airline_name_short");
					String fullname = obj.optString("airline_name_full");
					String imageurl = obj.optString("airline_image_url");
					// Each row is matched by airline_code: an existing row is updated, otherwise a
					// new one is inserted; an exception on one row is printed and the loop moves
					// to the next.
					cursor = wdb.query(TABLE_AIRLINES, null, "code = ?",
							new String[] { code }, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						ContentValues cvs = new ContentValues();
						cvs.put("code", code);
						cvs.put("shortname", shortname);
						cvs.put("fullname", fullname);
						cvs.put("imageurl", imageurl);
						wdb.update(TABLE_AIRLINES, cvs, "code = ?",
								new String[] { code });
					} else {
						ContentValues cvs = new ContentValues();
						cvs.put("code", code);
						cvs.put("shortname", shortname);
						cvs.put("fullname", fullname);
						cvs.put("imageurl", imageurl);
						wdb.insert(TABLE_AIRLINES, null, cvs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed after every row, so no cursor is held across
					// iterations.
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			// The version table holds one row: all rows are updated first and an insert happens
			// only when none changed, as on the first run.
			ContentValues cvsversion = new ContentValues();
			cvsversion.put("version", acode.getVersion());
			int ret_id = wdb.update(TABLE_VERSION, cvsversion, null, null);
			if (ret_id <= 0) {
				wdb.insert(TABLE_VERSION, null, cvsversion);
			}
			// Committed even if some rows failed, because per-row errors were caught inside the
			// loop.
			wdb.setTransactionSuccessful();
			wdb.endTransaction();
		}
	}

	/**
	 * Reads at most one row; an empty version table is seeded with version 0 and 0 is returned, as
	 * it is when the database can't be opened or an error occurs.
	 */
	public int getDataVersion() {
		if (wdb == null) {
			openWriteDb();
		}
		if (wdb != null) {
			Cursor cursor = null;
			try {
				cursor = wdb.query(TABLE_VERSION, null, null, null, null, null,
						null, "1");
				if (cursor == null || cursor.getCount() <= 0) {
					ContentValues cvsversion = new ContentValues();
					cvsversion.put("version", 0);
					if (wdb != null) {
						wdb.insert(TABLE_VERSION, null, cvsversion);
					}
				} else {
					if (cursor.moveToFirst()) {
						int version = cursor.getInt(cursor
								.getColumnIndex("version"));
						return version;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Returns the code of the first row whose shortname matches exactly, or "" when Tools.isEmpty
	 * rejects the input, no row matches or the query fails.
	 */
	public String getCodeWithShortName(String shortname) {
		if (!Tools.isEmpty(shortname)) {
			if (wdb == null) {
				openWriteDb();
			}
			if (wdb != null) {
				Cursor cursor = null;
				try {
					cursor = wdb.query(TABLE_AIRLINES, null, "shortname=?",
							new String[] { shortname }, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String result = cursor.getString(cursor
								.getColumnIndex("code"));
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
		return "";
	}

	/**
	 * Same lookup as getCodeWithShortName but against the fullname column; the parameter carries
	 * the full name.
	 */
	public String getCodeWithFullName(String shortname) {
		if (!Tools.isEmpty(shortname)) {
			if (wdb == null) {
				openWriteDb();
			}
			if (wdb != null) {
				Cursor cursor = null;
				try {
					cursor = wdb.query(TABLE_AIRLINES, null, "fullname=?",
							new String[] { shortname }, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String result = cursor.getString(cursor
								.getColumnIndex("code"));
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
		return "";
	}

	/**
	 * Returns imageurl of the first row with this code, or "" for empty input, no match or an
	 * error.
	 */
	public String getImageUrlWithCo(String code) {
		if (!Tools.isEmpty(code)) {
			if (wdb == null) {
				openWriteDb();
			}
			if (wdb != null) {
				Cursor cursor = null;
				try {
					cursor = wdb.query(TABLE_AIRLINES, null, "code=?",
							new String[] { code }, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String result = cursor.getString(cursor
								.getColumnIndex("imageurl"));
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
		return "";
	}

	/**
	 * Returns shortname of the first row with this code, or "" for empty input, no match or an
	 * error.
	 */
	public String getShortNameWithCode(String code) {
		if (!Tools.isEmpty(code)) {
			if (wdb == null) {
				openWriteDb();
			}
			if (wdb != null) {
				Cursor cursor = null;
				try {
					cursor = wdb.query(TABLE_AIRLINES, null, "code=?",
							new String[] { code }, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String result = cursor.getString(cursor
								.getColumnIndex("shortname"));
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
		return "";
	}

	/**
	 * Returns fullname of the first row with this code, or "" for empty input, no match or an
	 * error.
	 */
	public String getFullNameWithCode(String code) {
		if (!Tools.isEmpty(code)) {
			if (wdb == null) {
				openWriteDb();
			}
			if (wdb != null) {
				Cursor cursor = null;
				try {
					cursor = wdb.query(TABLE_AIRLINES, null, "code=?",
							new String[] { code }, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String result = cursor.getString(cursor
								.getColumnIndex("fullname"));
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
		return "";
	}

}
