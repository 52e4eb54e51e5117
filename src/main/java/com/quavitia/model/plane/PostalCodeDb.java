/*
 * Provides a three-level province, city and district postal code lookup from a SQLite file. The
 * constructor copies the file out of the app assets the first time, open and close manage the
 * handle, and the query methods read from the postal_code table. Every query returns an empty
 * result while the database is not open.
 */
package com.quavitia.model.plane;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavitia.apps.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区3级邮政编码
 */
public class PostalCodeDb {
	private String dbPath = "";
	private File dbFile;
	private SQLiteDatabase database;
	
	public PostalCodeDb(Context ctx,String path){
		// The database file sits under the caller's directory; because it is copied only when
		// missing, an existing copy is reused across runs.
		dbPath = path + "/postal_code_v3.1.db";
		dbFile = new File(dbPath);
		if (!dbFile.exists()) {
			FileOutputStream os = null;
			InputStream is = null;
			try {
				dbFile.createNewFile();
				os = new FileOutputStream(dbFile);
				AssetManager asset = ctx.getAssets();
				if (asset != null) {
					is = asset.open("postal_code_v3.1.db");
					if (is != null) {
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = is.read(buf)) > 0) {
							os.write(buf, 0, len);
						}
						os.flush();
						os.close();
						is.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Deleting the partly written file after a failed copy lets the next construction
				// retry instead of keeping a truncated database.
				dbFile.delete();
			}finally{
				try {
					if(os!=null){
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if(is!=null){
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void open(){
		// Opens only when the copied file exists and no handle is held, so repeated calls reuse
		// one connection.
		if(dbFile!=null && dbFile.exists() && database==null){
			database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		}
	}
	
	public void close(){
		if(database!=null) database.close();
		database = null;
	}
	
	/**
	 * 获取所有省份
	 */
	public List<String> getProvinces(){
		List<String> provinces = new ArrayList<String>();
		if(database!=null){
			// Grouping by sheng returns each province once, and LOCALIZED collation orders them by
			// the device locale instead of by raw byte value.
			Cursor c = database.query("postal_code", new String[]{"sheng"}	, null, null, "sheng", null, "sheng COLLATE LOCALIZED");
			while(c.moveToNext()){
				String province = c.getString(c.getColumnIndex("sheng"));
				provinces.add(province);
			}
			c.close();
		}
		return provinces;
	}
	
	public List<String> getCities(String province){
		List<String> cities = new ArrayList<String>();
		if(database!=null){
			// Returns the distinct cities of one province, sorted with the same locale-aware
			// collation.
			Cursor c = database.query("postal_code", new String[]{"shi"}, "sheng=?", new String[]{province}	, "shi", null, "shi COLLATE LOCALIZED");
			while(c.moveToNext()){
				String city = c.getString(c.getColumnIndex("shi"));
				cities.add(city);
			}
			c.close();
		}
		return cities;
	}
	
	public List<String> getDistricts(String province,String city){
		List<String> districts = new ArrayList<String>();
		if(database!=null){
			Cursor c = database.query("postal_code", new String[]{"xian"}, "sheng=? and shi=?", new String[]{province,city}, "xian", null, "xian COLLATE LOCALIZED");
			while(c.moveToNext()){
				String zone = c.getString(c.getColumnIndex("xian"));
				// Empty district values are skipped, so a city with no district rows gives an
				// empty list.
				if(!StringUtils.isEmpty(zone)) districts.add(zone);
			}
			c.close();
		}
		return districts;
	}
	
	/**
	 * return  the postalcode of proince-city-district,if not found then ""
	 * @param province
	 * @param city
	 * @param district
	 * @return return  the postalcode of proince-city-district,if not found then ""
	 */
	public String getPostalCode(String province,String city,String district){
		if(database!=null){
			Cursor c = database.query("postal_code", new String[]{"code"}, "sheng=? and shi=? and xian=?", 
					new String[]{province,city,district}, "code", null,null,"1");
			if(c.getCount()>0){
				c.moveToNext();
				String code =c.getString(c.getColumnIndex("code")); 
				c.close();
				return code;
			}
			c.close();
		}
		return "";
	}
	
}
