/*
 * Holds the airport data behind an airport picker and the user's chosen airport. The constructor
 * copies the bundled airport database out of the app assets. A raw SQLite handle, opened by init
 * and released by close, only updates per-airport click counts. The hot and full airport lists are
 * read through the ORM cache DAO from the module registry. Both lists hold title rows mixed in
 * with airport rows. A new selection is announced by a broadcast and by notifying the attached
 * activity.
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
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaneAirportModel extends KxActModel {
	
	/**
	 * Static, so every instance shares one handle; closeDb resets it to null so that openDb can
	 * open it again later.
	 */
	private static SQLiteDatabase airportDb = null;
	private PlaneAirport2Select selectedAirport = new PlaneAirport2Select() ;

	/**
	 * 构造函数
	 * @param app
	 */
	public PlaneAirportModel(KxApplication app) {
		super(app);
		copyAirportDb(app);
	}
	
	
	/**
	 * The field is assigned first because the broadcast extra and any listener reacting to the
	 * notification read the new selection.
	 */
	public void setSelectedAirport(PlaneAirport2Select info) {
		this.selectedAirport = info;
		Intent intent = new Intent("PlaneSelectAirportActModel.SelectedAirportBroadcast") ;
		intent.putExtra("PlaneSelectAirportActModel.SelectedAirport", selectedAirport);
		app.sendBroadcast(intent);
		notifyActivityAttached();
	}
	
	public void copyAirportDb(Context ctx) {
		// Because an existing file at this path is deleted first, the existence check below finds
		// it missing and the asset is copied again on every construction.
		File kxAirport3_db = new File(app.getChannelId() + "/" + "kxairports5.2.db" + ".new.db");
		if (kxAirport3_db.exists()) {
			kxAirport3_db.delete(); //清除之前的数据
		}
		File oldDb = new File(app.getChannelId() + "/"
				+ "kxairports5.2.db" + ".new.db");
		if (!oldDb.exists()) {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				oldDb.createNewFile();
				fos = new FileOutputStream(oldDb);
				AssetManager assets = ctx.getAssets();
				if (assets != null) {
					is = assets.open("kxairports5.2.db");
					if (is != null) {
						byte[] buffer = new byte[8192];
						int len = 0;
						// Copies in 8 KB chunks until read reports end of stream; the finally
						// block also closes both streams if an IOException stops the copy part
						// way.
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
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void openDb(){
		try {
			File newDb = app.getDatabasePath("kxairports5.2.db" );
			// Opens only when no handle is shared yet and the database file exists; otherwise
			// airportDb stays as it was, possibly null.
			if(airportDb==null && newDb.exists()){
				airportDb = SQLiteDatabase.openDatabase(newDb.getAbsolutePath(), null,SQLiteDatabase.OPEN_READWRITE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void closeDb(){
		if(airportDb!=null) airportDb.close();
		airportDb = null;
	}
	
	public void init(){
		openDb();
	}
	
	public void close(){
		closeDb();
	}
	
	/** 
	 * 返回常用城市列表
	 *  */
	public ArrayList<PlaneAirport2Select> getHotCities(){
		// Builds a title row, then up to five airports ordered by the cy column descending, so the
		// most-clicked airports come first.
		ArrayList<PlaneAirport2Select> items = new ArrayList<PlaneAirport2Select>();
		CacheDao dao = ModuleRegistry.getModule(CacheDao.class);
		Dao<PlaneAirport2,String> d = dao.getDao(CacheDao.DB_NAME, PlaneAirport2.class);
		List<PlaneAirport2> airports = new ArrayList<PlaneAirport2>();
		
		try {
			// On a query failure the empty list from above is kept, so the result falls through to
			// the empty case.
			airports = d.queryBuilder().orderBy("cy", false).limit(5).query();

		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		PlaneAirport2Select temp = new PlaneAirport2Select();
		temp.setIsTitle(true);
		temp.setTitle("常用城市");
		items.add(temp);
		for(PlaneAirport2 a : airports ){
			PlaneAirport2Select info = new PlaneAirport2Select(a);
			items.add(info);
		}
		// With no airports only the title row is present; it is dropped so callers get an empty
		// list instead of a bare heading.
		if(items.size()==1){
			items.remove(0);
		}
		return items;
	}
	/** 
	 * 增加点击城市的点击次数 ,修改CY进行排序
	 * code，点击城市的CODE
	 *  */
	public void increaseCityCount(String code){
		if(code==null ) return;
		if(airportDb==null) openDb();
		if(airportDb==null) return ;
		int count = 0;
		Cursor cursor = airportDb.query("airports", null, "code = ?", new String[]{code}, null, null, null);
		if(cursor!=null && cursor.getCount()>0){
			while(cursor.moveToNext()){
				String airportCode = cursor.getString(cursor.getColumnIndex("code"));
				count = cursor.getInt(cursor.getColumnIndex("cy")) ;
				count++;
				ContentValues values = new ContentValues();
				values.put("cy",count);
				airportDb.update("airports", values, "code=?", new String[]{airportCode});
			}
		}
		// The cursor is closed on every path that created one.
		if(cursor!=null) cursor.close();
	}
	/** 
	 *返回所有城市列表（以城市拼音排序）
	 * ArrayList<PlaneAirport2Select>
	 *  */
	public ArrayList<PlaneAirport2Select> getAllAirports(){
		ArrayList<PlaneAirport2Select> items = new ArrayList<PlaneAirport2Select>();
		CacheDao dao = ModuleRegistry.getModule(CacheDao.class);
		List<PlaneAirport2> airports = dao.getSortedDao(CacheDao.DB_NAME, PlaneAirport2.class, "pinyin", true);
		Comparator<Object> cmp = new Comparator<Object>(){
			public int compare(Object lhs, Object rhs) {
				int result = comparePinyin((PlaneAirport2)lhs, (PlaneAirport2)rhs);
				return result;
			}
			
			public int comparePinyin(PlaneAirport2 lhs, PlaneAirport2 rhs) {
				return lhs.getPinyin()
						.compareToIgnoreCase(rhs.getPinyin());
			}
			
		} ;
		// This re-sort uses compareToIgnoreCase, so mixed-case pinyin cannot split one letter
		// group into two.
		Collections.sort(airports, cmp);
		String headStr = "";
		for(PlaneAirport2 a : airports){
			
			PlaneAirport2Select item = new PlaneAirport2Select(a);
			if(!headStr.equals(item.getHeadZimu())){
				headStr = item.getHeadZimu();
				PlaneAirport2Select temp = new PlaneAirport2Select();
				temp.setIsTitle(true);
				temp.setTitle(headStr);
				items.add(temp);
			}
			items.add(item);
		}
		return items;
	}
}
