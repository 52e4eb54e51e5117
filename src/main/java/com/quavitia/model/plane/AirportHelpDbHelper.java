/*
 * Caches help information for each airport as one raw JSON string per airport code in a single
 * SQLite table, stamped with the time it was saved. Parts of that JSON are parsed on demand:
 * fast-track or bus entries, taxi route and price, service and domestic-carrier phone numbers,
 * terminal names and gate images. One shared helper comes from getInstance. The database field is
 * set only by open(), and every read or write checks it for null. So calls made before open() or
 * after close() return empty results, report the entry as expired, or save nothing. Each reader
 * queries the row again and parses the whole JSON on every call.
 */
package com.quavitia.model.plane;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavitia.apps.StringUtils;
import com.quavitia.model.plane.bean.Bus;
import com.quavitia.model.plane.bean.PlaneContact;
import com.quavitia.model.plane.bean.PlaneImages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportHelpDbHelper extends SQLiteOpenHelper {
	/**
	 * Singleton; the Context of the first getInstance call is the one kept.
	 */
	private static AirportHelpDbHelper instance;
	
	/**
	 * Null until open() and again after close(). The query methods check this field instead of
	 * opening the database lazily.
	 */
	private SQLiteDatabase database = null;

	public static AirportHelpDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AirportHelpDbHelper(context);
		}
		return instance;
	}

	/**
	 * A second call keeps the existing handle rather than fetching a new one.
	 */
	public void open() {
		if (database == null) {
			database = getWritableDatabase();
		}
	}

	@Override
	public void close() {
		if (database != null) {
			database.close();
		}
		database = null;
	}

	private AirportHelpDbHelper(Context context) {
		// Database file AirportHelpInfo.db at schema version 1. onUpgrade contains no statements,
		// so raising the version would leave the existing table unchanged.
		super(context, "AirportHelpInfo.db", null, 1);
	}

	/**
	 * The table has no key constraint on code; one row per airport is kept only by saveHelpInfo's
	 * query-then-update-or-insert. time holds epoch milliseconds as text with default '0', which
	 * always reads as expired.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建机场帮助信息表
		/**
		 * code 机场code
		 * conent json object
		 * time 缓存时间
		 */
		db.execSQL("CREATE TABLE table_airport_help_info (code TEXT  default '', conent TEXT  default '', time TEXT  default '0');");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 机场帮助信息缓存是否过期(超过7天或不存在)
	 * @param code 机场code
	 */
	public boolean isHelpInfoExpired(String code){
		if (StringUtils.isEmpty(code)) {
			return true;
		} else if (database != null) {
			Cursor cursor = database.query("table_airport_help_info", null, "code=?", new String[] { code }, null, null, null);
			// Only the first matching row is read. A missing row, an empty code or an unopened
			// database all end in true.
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				String time = cursor.getString(cursor.getColumnIndex("time"));
				cursor.close();
				// 604800000 ms is 7 × 24 × 3600 × 1000. An entry saved 8 days ago gives l above
				// that and counts as expired; one saved yesterday does not.
				long j = Long.parseLong(time);
				long l = System.currentTimeMillis() - j;
				if (l > 604800000) // 过期
				{
					return true;
				}
				return false;
			}else if(cursor!=null){
				cursor.close();
			}
		}
		return true;
	}
	
	/**
	 * 保存机场帮助信息
	 */
	public void saveHelpInfo(String code,String content) {
		if (StringUtils.isEmpty(code)) {
			return ;
		} else if (!StringUtils.isEmpty(content) && database != null) {
			Cursor cursor = database.query("table_airport_help_info", null, "code=?", new String[] { code }, null, null, null);
			if(cursor!=null && cursor.getCount()>0){
				ContentValues values = new ContentValues();
				values.put("code", code);
				values.put("conent", content);
				values.put("time", String.valueOf(System.currentTimeMillis()));
				database.update("table_airport_help_info", values, "code=?", new String[] { code });
			}else{
				ContentValues values = new ContentValues();
				values.put("code", code);
				values.put("conent", content);
				values.put("time", String.valueOf(System.currentTimeMillis()));
				database.insert("table_airport_help_info", null, values);
			}
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	/**
	 * 获取机场快速通道 或 机场巴士信息
	 * @param code 机场code
	 * @param isFastTrack true 快速通道 false 机场巴士
	 */
	public ArrayList<ArrayList<Bus>> getFastTrackOrBusLists(String code, boolean isFastTrack){
		// Entries with type "0" go to oneTime and entries with type "1" to front_one; any other
		// type is dropped.
		ArrayList<Bus> oneTime = new ArrayList<Bus>();
		ArrayList<Bus> front_one = new ArrayList<Bus>();
		if (!StringUtils.isEmpty(code) && database != null) {
			Cursor cursor = database.query("table_airport_help_info", null, "code=?", new String[] { code }, null, null, null);
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				String content = cursor.getString(cursor.getColumnIndex("conent"));
				try {
					JSONObject json = new JSONObject(content);
					JSONObject obj = json.optJSONObject("data");
					if(obj!=null){
						// Both modes follow the same JSON path; only the array key under data
						// differs.
						JSONArray specialServices = obj.optJSONArray(isFastTrack?"fast_track":"bus");
						if(specialServices!=null){
							for(int i=0;i<specialServices.length();i++){
								JSONObject specialObj = specialServices.optJSONObject(i);
								Bus b = new Bus();
								b.parseJson(specialObj);
								if(b.getType().equals("0")){
									oneTime.add(b);
								}else if(b.getType().equals("1")){
									front_one.add(b);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(cursor!=null)
				cursor.close();
		}
		// front_one is always placed before oneTime, and an empty group is left out. The result
		// therefore holds zero, one or two lists, and index 0 is not tied to one type.
		ArrayList<ArrayList<Bus>> lists = new ArrayList<ArrayList<Bus>>();
		if(front_one.size()>0){
			lists.add(front_one);
		}
		if(oneTime.size()>0){
			lists.add(oneTime);
		}
		
		return lists;
	}
	
	/**
	 * 获取机场出租车价格
	 * @param code 机场code
	 * @return 1:参考路线 2：参考价格
	 */
	public ArrayList<String> getTaxiInfo(String code){
		ArrayList<String> list = new ArrayList<String>();
		if (StringUtils.isEmpty(code)) {
			return list;
		} else if (database != null) {
			Cursor cursor = database.query("table_airport_help_info", null, "code=?", new String[] { code }, null, null, null);
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				String content = cursor.getString(cursor.getColumnIndex("conent"));
				try {
					JSONObject json = new JSONObject(content);
					JSONObject obj = json.optJSONObject("data");
					if(obj!=null){
						JSONArray taxiServies = obj.optJSONArray("taxi");
						if(taxiServies!=null && taxiServies.length()>0){
							// Only the first taxi entry is used. The list ends up empty or holding
							// exactly two strings, route then price, with missing keys read as
							// empty strings.
							JSONObject taxiObj = taxiServies.optJSONObject(0);
							list.add(taxiObj.optString("reference_route"));
							list.add(taxiObj.optString("price"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(cursor!=null)
				cursor.close();
		}
		
		return list;
	}
	
	/**
	 * 获取服务电话
	 * @param code 机场code
	 */
	public ArrayList<PlaneContact> getServices(String code){
		ArrayList<PlaneContact> contacts = new ArrayList<PlaneContact>();
		if (StringUtils.isEmpty(code)) {
			return contacts;
		} else if (database != null) {
			Cursor cursor = database.query("table_airport_help_info", null, "code=?", new String[] { code }, null, null, null);
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				String content = cursor.getString(cursor.getColumnIndex("conent"));
				try {
					JSONObject json = new JSONObject(content);
					JSONObject obj = json.optJSONObject("data");
					if(obj!=null){
						JSONArray serviceLists = obj.optJSONArray("services");
						if(serviceLists!=null){
							for(int i=0;i<serviceLists.length();i++){
								JSONObject contactObj = serviceLists.optJSONObject(i);
								PlaneContact contact = new PlaneContact();
								contact.parseJson(contactObj);
								// Contacts without a phone number are skipped, so the list can be
								// shorter than the services array.
								if(!StringUtils.isEmpty(contact.contactPhone)){
									contacts.add(contact);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(cursor!=null)
				cursor.close();
		}
		
		return contacts;
	}
	
	/**
	 * 获取国内承运商电话
	 * @param code 机场code
	 */
	public ArrayList<PlaneContact> getDomesticCarriers(String code){
		ArrayList<PlaneContact> contacts = new ArrayList<PlaneContact>();
		if (StringUtils.isEmpty(code)) {
			return contacts;
		} else if (database != null) {
			Cursor cursor = database.query("table_airport_help_info", null, "code=?", new String[] { code }, null, null, null);
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				String content = cursor.getString(cursor.getColumnIndex("conent"));
				try {
					JSONObject json = new JSONObject(content);
					JSONObject obj = json.optJSONObject("data");
					if(obj!=null){
						// Reads data.carrier_info.domestic and applies the same phone filter as
						// getServices.
						JSONObject carrierInfo = obj.optJSONObject("carrier_info");
						if(carrierInfo!=null){
							JSONArray domesticLists = carrierInfo.optJSONArray("domestic");
							if(domesticLists!=null){
								for(int i=0;i<domesticLists.length();i++){
									JSONObject contactObj = domesticLists.optJSONObject(i);
									PlaneContact contact = new PlaneContact();
									contact.parseJson(contactObj);
									if(!StringUtils.isEmpty(contact.contactPhone)){
										contacts.add(contact);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(cursor!=null)
				cursor.close();
		}
		
		return contacts;
	}
	
	/**
	 * 获取航站楼
	 * @param code 机场code
	 */
	public ArrayList<String> getTerminalNames(String code){
		ArrayList<String> names = new ArrayList<String>();
		if (StringUtils.isEmpty(code)) {
			return names;
		} else if (database != null) {
			Cursor cursor = database.query("table_airport_help_info", null, "code=?", new String[] { code }, null, null, null);
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				String content = cursor.getString(cursor.getColumnIndex("conent"));
				try {
					JSONObject json = new JSONObject(content);
					JSONObject obj = json.optJSONObject("data");
					if(obj!=null){
						JSONArray domesticLists = obj.optJSONArray("carriedgate_router");
						if(domesticLists!=null){
							for(int i=0;i<domesticLists.length();i++){
								JSONObject contactObj = domesticLists.optJSONObject(i);
								// Names are added in JSON order, duplicates included, and then
								// reordered by the comparator below.
								names.add(contactObj.optString("terminal_name"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(cursor!=null)
				cursor.close();
		}
		// Scores each name as the sum of each char code times ten to the power of its position
		// from the right, then sorts by score ascending. "9" scores 57 and "10" scores 49×10+48 =
		// 538, so "9" sorts before "10". "T1" scores 84×10+49 = 889 and "T2" scores 890.
		Collections.sort(names, new Comparator<String>() {
		    @Override
		    public int compare(String lhs, String rhs) {
		    	char[] lChars = lhs.toCharArray();
		    	char[] rChars = rhs.toCharArray();
		    	int lNum = 0,rNum = 0;
		    	for(int i=0;i<lChars.length;i++){
		    		lNum += lChars[lChars.length-1-i]*Math.pow(10, i);
		    	}
		    	for(int i=0;i<rChars.length;i++){
		    		rNum += rChars[rChars.length-1-i]*Math.pow(10, i);
		    	}
		        
		        return lNum-rNum;
		    }
		});
		return names;
	}
	
	
	/**
	 * 获取登机门图片地址
	 * @param code 机场code
	 * @param terminalName 航站楼名称
	 */
	public ArrayList<PlaneImages> getGates(String code,String terminalName){
		ArrayList<PlaneImages> images = new ArrayList<PlaneImages>();
		if (StringUtils.isEmpty(code) || StringUtils.isEmpty(terminalName)) {
			return images;
		} else if (database != null) {
			Cursor cursor = database.query("table_airport_help_info", null, "code=?", new String[] { code }, null, null, null);
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				String content = cursor.getString(cursor.getColumnIndex("conent"));
				try {
					JSONObject json = new JSONObject(content);
					JSONObject obj = json.optJSONObject("data");
					if(obj!=null){
						JSONArray domesticLists = obj.optJSONArray("carriedgate_router");
						if(domesticLists!=null){
							for(int i=0;i<domesticLists.length();i++){
								JSONObject contactObj = domesticLists.optJSONObject(i);
								// Only the first terminal whose terminal_name equals terminalName
								// is used. The break ends the scan there even if that terminal has
								// no gates.
								if(terminalName.equals(contactObj.optString("terminal_name"))){
									JSONArray gatesLists = contactObj.optJSONArray("gates");
									if(gatesLists!=null && gatesLists.length()>0){
										for(int j=0;j<gatesLists.length();j++){
											PlaneImages planeImages = new PlaneImages();
											planeImages.fromJson(gatesLists.optJSONObject(j));
											// Gates for which hasHttpImage returns false are left
											// out.
											if(planeImages.hasHttpImage()){
												images.add(planeImages);
											}
										}
									}
									break;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(cursor!=null)
				cursor.close();
		}
		// Orders gates by name with the same positional char-code score as getTerminalNames. "A9"
		// scores 65×10+57 = 707 and "A10" scores 65×100+49×10+48 = 7038, so "A9" comes first.
		Collections.sort(images, new Comparator<PlaneImages>() {
		    @Override
		    public int compare(PlaneImages lhs, PlaneImages rhs) {
		    	char[] lChars = lhs.name.toCharArray();
		    	char[] rChars = rhs.name.toCharArray();
		    	int lNum = 0,rNum = 0;
		    	for(int i=0;i<lChars.length;i++){
		    		lNum += lChars[lChars.length-1-i]*Math.pow(10, i);
		    	}
		    	for(int i=0;i<rChars.length;i++){
		    		rNum += rChars[rChars.length-1-i]*Math.pow(10, i);
		    	}
		        
		        return lNum-rNum;
		    }
		});
		return images;
	}
	
}
