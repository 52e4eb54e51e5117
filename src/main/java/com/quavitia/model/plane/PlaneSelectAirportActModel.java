/*
 * Serves airport lookups for the airport picker and holds the airport the user chose. The
 * constructor copies a bundled airport SQLite file out of the assets. Name, code and city lookups
 * and the cy usage counter then go through one static read-write SQLiteDatabase, which each query
 * opens lazily and close() releases. The usage-ranked list, the full alphabetical list and keyword
 * search instead read the airport table through DataCacheManager's ORMLite DAO. setPlaneAirport
 * stores the choice and announces it by broadcast.
 */
package com.quavitia.model.plane;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.plane2.bean.PlaneAirport2Select;
import com.quavitia.plane2.controller.ModuleController;
import com.quavitia.plane2.db.DataCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 机票 选择机场 model
 */
public class PlaneSelectAirportActModel extends KxActModel {

	/**
	 * Extra key under which setPlaneAirport puts the chosen airport; the broadcast action is the
	 * constant below it.
	 */
	public static final String SelectedAirport = "PlaneSelectAirportActModel.SelectedAirport";
	public static final String SelectedAirportBroadcast = "PlaneSelectAirportActModel.SelectedAirportBroadcast";

	/**
	 * Current selection; starts as an empty PlaneAirport2Select rather than null.
	 */
	private PlaneAirport2Select planeAirport = new PlaneAirport2Select();

	/**
	 * 国内机场 数据库版本参数
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * Static, so one connection is shared by every instance; closing it from one instance makes
	 * the next query in any instance reopen it.
	 */
	private static SQLiteDatabase wdb;
	public static final String DATABASE_NAME = "kxairports5.2.db";
	public static final String OLD_DATABASE = "kxairports5.2.db.new.db";
	public static final String DATABASE_NAME_NEW = "kxairports5.2.db.new.db";
	public static final String TABLE_AIRPORT = "airports";
	public static final String TABLE_VERSION = "version";

	public PlaneSelectAirportActModel(KxApplication app) {
		super(app);
		// Runs on every construction, so the asset copy check happens each time the model is
		// created.
		checkDatabase(app);
	}

	public PlaneAirport2Select getPlaneAirport() {
		return planeAirport;
	}

	public void setPlaneAirport(PlaneAirport2Select planeAirport) {
		this.planeAirport = planeAirport;
		// The broadcast goes out first and the model's own listeners are notified after; both
		// happen even when the same airport is set again.
		Intent intent = new Intent(SelectedAirportBroadcast);
		intent.putExtra(SelectedAirport, planeAirport);
		app.sendBroadcast(intent);
		notifyDataSetChanged();
	}

	public void checkDatabase(Context context) {
		// OLD_DATABASE and DATABASE_NAME_NEW hold the same file name, so the file removed here is
		// the one checked next, and unless the delete fails the asset is copied again on each
		// call.
		File oldFile = new File(app.getDbPath() + "/" + OLD_DATABASE);
		if (oldFile.exists()) {
			oldFile.delete();
		}
		File file = new File(app.getDbPath() + "/" + DATABASE_NAME_NEW);
		if (!file.exists()) {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// The empty file is created before the asset is opened; if opening or reading the
				// asset fails, an empty or partial file is left until the next call deletes it.
				file.createNewFile();
				fos = new FileOutputStream(file);
				AssetManager am = context.getAssets();
				if (am != null) {
					is = am.open(DATABASE_NAME);
					if (is != null) {
						byte[] buffer = new byte[8192];
						int len;
						// Copies in 8 KB chunks until read returns no more bytes.
						while ((len = is.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						fos.close();
						is.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The streams may already be closed inside the try block; closing them again here
				// covers the exception paths.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void openWriteDb() {
		try {
			File file = app.getDatabasePath(DATABASE_NAME);
			// Opens only when no connection exists and the file is present; otherwise wdb stays
			// null and callers fall through to their empty results.
			if (wdb == null && file.exists()) {
				wdb = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
						SQLiteDatabase.OPEN_READWRITE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void closeWriteDb() {
		if (wdb != null)
			wdb.close();
		// Reset to null so the lazy-open checks in the query methods reopen on next use.
		wdb = null;
	}

	public void open() {
		openWriteDb();
	}

	public void close() {
		closeWriteDb();
	}

	/**
	 * Reads the first row of the version table. When the table is empty it inserts a row with
	 * version 0, so later reads find one, and returns 0; a missing database or any exception also
	 * yields 0.
	 */
	public int getDataVersion() {
		if (wdb == null)
			openWriteDb();
		if (wdb != null) {
			Cursor cur = null;
			try {
				cur = wdb.query(TABLE_VERSION, null, null, null, null, null,
						null, "1");
				if (cur == null || cur.getCount() <= 0) {
					// 无返回信息
					ContentValues c = new ContentValues();
					c.put("version", 0);
					if (wdb != null)
						wdb.insert(TABLE_VERSION, null, c);
				}
				else if (cur.moveToFirst()) {
					return cur.getInt(cur.getColumnIndex("version"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return 0;
	}

	/**
	 * 根据机场名称 获取机场三字码
	 * 
	 * @param name
	 * @return code
	 */
	public String getCodeByName(String name) {
		// Returns the code of the first matching row, or an empty string when the name is unknown,
		// the database can't be opened or the query throws.
		if (wdb == null)
			openWriteDb();
		if (wdb != null) {
			Cursor cur = null;
			try {
				cur = wdb.query(TABLE_AIRPORT, new String[] { "code" },
						"name = ?", new String[] { name }, null, null, null);
				if (cur != null && cur.getCount() > 0) {
					if (cur.moveToFirst()) {
						return cur.getString(cur.getColumnIndex("code"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return "";
	}

	/**
	 * 根据 三字码 获取机场名称
	 * 
	 * @param code
	 * @return name
	 */
	public String getNameByCode(String code) {
		// Mirror of getCodeByName with name and code swapped, with the same empty-string fallback.
		if (wdb == null)
			openWriteDb();
		if (wdb != null) {
			Cursor cur = null;
			try {
				cur = wdb.query(TABLE_AIRPORT, new String[] { "name" },
						"code = ?", new String[] { code }, null, null, null);
				if (cur != null && cur.getCount() > 0) {
					if (cur.moveToFirst()) {
						return cur.getString(cur.getColumnIndex("name"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return "";
	}

	/**
	 * 根据 城市名称 获取所有 该城市的机场三字码
	 * 
	 * @param city
	 * @return ArrayList
	 */
	public ArrayList<String> getCodeByCity(String city) {
		// Collects every matching row, so a city with two airports gives two codes; the list is
		// empty, never null, when nothing matches.
		ArrayList<String> res = new ArrayList<String>();
		if (wdb == null)
			openWriteDb();
		if (wdb != null) {
			Cursor cur = null;
			try {
				cur = wdb.query(TABLE_AIRPORT, new String[] { "code" },
						"city = ?", new String[] { city }, null, null, null);
				if (cur != null && cur.getCount() > 0) {
					while (cur.moveToNext()) {
						res.add(cur.getString(cur.getColumnIndex("code")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return res;
	}

	/**
	 * 根据 城市名称 获取所有 该城市的机场名称
	 * 
	 * @param city
	 * @return ArrayList
	 */
	public ArrayList<String> getNameByCity(String city) {
		// Same query as getCodeByCity, returning names in the same row order.
		ArrayList<String> res = new ArrayList<String>();
		if (wdb == null)
			openWriteDb();
		if (wdb != null) {
			Cursor cur = null;
			try {
				cur = wdb.query(TABLE_AIRPORT, new String[] { "name" },
						"city = ?", new String[] { city }, null, null, null);
				if (cur != null && cur.getCount() > 0) {
					while (cur.moveToNext()) {
						res.add(cur.getString(cur.getColumnIndex("name")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return res;
	}

	/**
	 * 根据机场三字码，获取机场详细信息
	 * 
	 * @param code
	 * @return PlaneAirport2Select
	 */
	public PlaneAirport2Select getAirportByCode(String code) {
		// On no match the returned object is the empty PlaneAirport2Select, not null, so callers
		// must check its fields.
		PlaneAirport2Select airport = new PlaneAirport2Select();
		if (wdb == null)
			openWriteDb();
		if (wdb != null) {
			Cursor cur = null;
			try {
				cur = wdb.query(TABLE_AIRPORT, null, "code = ?",
						new String[] { code }, null, null, null);

				if (cur != null && cur.getCount() > 0) {
					if (cur.moveToFirst()) {
						airport.setCity(cur.getString(cur.getColumnIndex("city")));
						airport.setCode(cur.getString(cur.getColumnIndex("code")));
						airport.setName(cur.getString(cur.getColumnIndex("name")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return airport;
	}

	/**
	 * 根据城市名称，获取该城市第一个机场的信息
	 * 
	 * @param city
	 * @return PlaneAirport2Select
	 */
	public PlaneAirport2Select getAirportByCity(String city) {
		PlaneAirport2Select airport = new PlaneAirport2Select();
		if (wdb == null)
			openWriteDb();
		if (wdb != null) {
			Cursor cur = null;
			try {
				cur = wdb.query(TABLE_AIRPORT, null, "city = ?", new String[] { city },
						null, null, null);

				if (cur != null && cur.getCount() > 0) {
					if (cur.moveToFirst()) {
						// The city comes from the argument rather than the row; with several
						// airports in the city, only the first row returned is used.
						airport.setCity(city);
						airport.setCode(cur.getString(cur.getColumnIndex("code")));
						airport.setName(cur.getString(cur.getColumnIndex("name")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return airport;
	}

	/**
	 * 返回所有机场名称
	 * 
	 * @return ArrayList
	 */
	public ArrayList<String> getAllAirportNames() {
		// No filter and no ordering, so names come back in the order the query returns rows.
		ArrayList<String> res = new ArrayList<String>();
		if (wdb == null)
			openWriteDb();
		if (wdb != null) {
			Cursor cur = null;
			try {
				cur = wdb.query(TABLE_AIRPORT, new String[] { "name" }, null,
						null, null, null, null);
				if (cur != null && cur.getCount() > 0) {
					while (cur.moveToNext()) {

						res.add(cur.getString(cur.getColumnIndex("name")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return res;
	}

	/**
	 * 获取常用机场
	 * 
	 * @return ArrayList
	 */
	public ArrayList<PlaneAirport2Select> getChangyongAirport() {
		ArrayList<PlaneAirport2Select> list = new ArrayList<PlaneAirport2Select>();
		// Picks at most five airports with the highest cy counters, highest first; a query failure
		// leaves results empty.
		DataCacheManager db = (DataCacheManager) ModuleController.getModule(DataCacheManager.class);
		Dao<PlaneAirport2, Integer> dao = db.getDAO(DataCacheManager.DB_AIRPORTS, PlaneAirport2.class);
		List<PlaneAirport2> results = new ArrayList<PlaneAirport2>();
		try {
			results = dao.queryBuilder().orderBy("cy", false).limit((long) 5)
					.query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		// A title row goes first; for example, three results give a list of four entries, the
		// title and then the three airports.
		PlaneAirport2Select airport = new PlaneAirport2Select();
		airport.setIsTitle(true);
		airport.setTitle("常用城市");
		list.add(airport);
		for (PlaneAirport2 tmp : results) {
			PlaneAirport2Select planeAirport2Select=new PlaneAirport2Select(tmp);
			list.add(planeAirport2Select);
		}
		// With no results only the title is left, and it is removed so callers get an empty list
		// rather than a lone header.
		if (list.size() == 1) {
			list.remove(0);
		}
		return list;
	}

	/**
	 * 更新常用城市cy+1
	 * 
	 * @param code
	 */
	public void updateCyAirport(String code) {
		// Increments cy through the raw SQLite connection for each row with this code; a null code
		// or an unopenable database does nothing.
		if (code != null){
			if (wdb == null)
				openWriteDb();
			if (wdb != null) {
				Cursor cur = null;
						cur = wdb.query(TABLE_AIRPORT, null, "code = ?", new String[] { code },
								null, null, null);
	
						if (cur != null && cur.getCount() > 0) {
							while (cur.moveToNext()) {
								String codeairport=cur.getString(cur.getColumnIndex("code"));
								// Example: a row with cy 4 is written back with cy 5.
								int cy = cur.getInt(cur.getColumnIndex("cy"));
								cy = cy + 1;
								ContentValues cv = new ContentValues();
								cv.put("cy",cy);
								wdb.update(TABLE_AIRPORT, cv, "code=?", new String[]{codeairport});
							}
						}
						if (cur != null)
							cur.close();
			}
		}
	}

	/**
	 * 返回所有机场信息，按照拼音排序，并且按照行首字母排序，使得可以显示定位
	 * 
	 * @return ArrayList
	 */
	public ArrayList<PlaneAirport2Select> getAllAirports() {
		ArrayList<PlaneAirport2Select> res = new ArrayList<PlaneAirport2Select>();
		DataCacheManager db = (DataCacheManager) ModuleController
				.getModule(DataCacheManager.class);
		// Already ordered by pinyin in the query; the sort below reorders it ignoring case.
		List<PlaneAirport2> results = db.selectAll(DataCacheManager.DB_AIRPORTS, PlaneAirport2.class,
				"pinyin", true);
		Collections.sort(results, new Comparator<PlaneAirport2>() {
			@Override
			public int compare(PlaneAirport2 lhs, PlaneAirport2 rhs) {
				return lhs.getPinyin().compareToIgnoreCase(rhs.getPinyin());
			}

		});
		// Starts empty, so the first airport gets a header, and a new header is added whenever
		// getHeadZimu differs from the previous airport's value. Example: values B, B, C give
		// header B, two airports, header C, one airport.
		String HeadZimu = "";
		for (PlaneAirport2 temp : results) {
			PlaneAirport2Select planeAirport2Select=new PlaneAirport2Select(temp);
			
			if (!HeadZimu.equals(planeAirport2Select.getHeadZimu())) {
				HeadZimu = planeAirport2Select.getHeadZimu();
				PlaneAirport2Select airportTtitle = new PlaneAirport2Select();				
				airportTtitle.setIsTitle(true);
				airportTtitle.setTitle(HeadZimu);
				res.add(airportTtitle);
			}
			res.add(planeAirport2Select);
		}
		return res;
	}

	/**
	 * Builds a pattern that puts a wildcard after every character. For example, "bj" becomes
	 * B%J%, with no quotes. A null or empty key gives "".
	 */
	private String makeLikeSelection(String key) {
		String s = "";
		if (key == null || key.length() <= 0)
			return s;
		// Only a leading lowercase ASCII letter triggers upper-casing, and then the whole key is
		// upper-cased; a key starting with a digit or a Chinese character keeps its case.
		char f = key.charAt(0);
		if ((f >= 'A' && f <= 'Z') || (f >= 'a' && f <= 'z')) {
			if (f >= 'a' && f <= 'z')
				key = key.toUpperCase();
		}
		String like = "";
		// No wildcard goes in front, so the pattern only matches values that begin with the key's
		// first character.
		for (int i = 0; i < key.length(); i++) {
			like += key.charAt(i) + "%";
		}
		return like;
	}

	/**
	 * 根据输入关键字 返回相关机场
	 * 
	 * @param list
	 * @param key
	 * @return ArrayList
	 */
	public ArrayList<PlaneAirport2Select> getSearchInputAirport(ArrayList<PlaneAirport2Select> list, String key) {
		// The same pattern is tried against name, code and pinyin, and a match on any one of them
		// is enough.
		String like = makeLikeSelection(key);
		DataCacheManager db = (DataCacheManager) ModuleController
				.getModule(DataCacheManager.class);
		Dao<PlaneAirport2, Integer> dao = db.getDAO(DataCacheManager.DB_AIRPORTS, PlaneAirport2.class);
		List<PlaneAirport2> results = new ArrayList<PlaneAirport2>();

		try {
			results = dao.queryBuilder().orderBy("pinyin", true).where()
					.like("name", like).or().like("code", like).or()
					.like("pinyin", like).query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		// Results are appended to the caller's list and that same list is returned, so entries
		// already in it stay in front.
		for (PlaneAirport2 temp : results) {
			PlaneAirport2Select planeAirport2Select=new PlaneAirport2Select(temp);
			
			list.add(planeAirport2Select);
		}
		return list;
	}

}
