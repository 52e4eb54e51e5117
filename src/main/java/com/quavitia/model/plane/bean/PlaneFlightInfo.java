/*
 * Holds one flight's data. It is built from a JSON object, or from a Parcel that carries that same
 * JSON as one string, and it is turned back into JSON for parceling. Display helpers derive the
 * flight duration, dates labelled with the weekday, and a start time packed as an HHmm number.
 * Fare segments are attached with a back-reference to this flight and can be reordered so that
 * certain OTA codes come first. As an image queue item it names where its icon is saved (icon path
 * plus the MD5 of the image URL), and loadIcon reads that same file back into a soft-referenced
 * bitmap.
 */
package com.quavitia.model.plane.bean;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.download.DownloadInfo;
import com.quavitia.core.download.ImageLoadQueue;
import com.quavitia.core.util.AppUtils;
import com.quavitia.framework.utils.DateUtils;

public class PlaneFlightInfo implements Parcelable, DownloadInfo, ImageLoadQueue.ImageItem {

	private String flightNumber, company, companyName, image, ota, shareFn, distance, ticket,
			iconPath, startAirport, startAirportName, startStation, startTime, arriveAirport, arriveAirportName,
			arriveStation, arriveTime, planeCode, planeType;

	private int flightStatus, price, stopTimes;
	/**
	 * Start time as an HHmm integer kept in step by setStartTime, so "08:30" gives 830.
	 */
	private long startMinutes;

	/**
	 * iconExists records whether the icon file was found on disk at the last loadIcon check.
	 */
	private boolean visible, shared, updated, iconExists;

	private String date = "";
	private String queryId = "";

	/**
	 * A soft reference lets the garbage collector clear the bitmap, so getBitmap can return null
	 * again after a load.
	 */
	private SoftReference<Bitmap> bitmapRef;

	/**
	 * This list object is kept for the life of the instance; setSegments refills it rather than
	 * replacing it. Segments are not written by toJson, so they do not survive parceling.
	 */
	private ArrayList<PlaneTicketInfo> segments = new ArrayList<PlaneTicketInfo>();
	
	public PlaneFlightInfo() {
	}
	
	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}

	/**
	 * Subtracts the start time from the arrival time field by field. For example, "22:10" to
	 * "01:05" adds 24 to the arrival hour (25), giving 3 hours and -5 minutes, then borrows to
	 * give "2小时55分钟". Both times must be in "H:mm" form.
	 */
	public String getDurationText() {

		String[] tempTime = getStartTime().split(":");

		int[] startTimeInts = new int[] { Integer.valueOf(tempTime[0]), Integer.valueOf(tempTime[1]) };

		String[] tempTimeEnd = getArriveTime().split(":");

		int[] arriveTimeInts = new int[] { Integer.valueOf(tempTimeEnd[0]), Integer.valueOf(tempTimeEnd[1]) };

		// An earlier arrival hour is read as arrival on the next day.
		if (arriveTimeInts[0] < startTimeInts[0]) {

			arriveTimeInts[0] += 24;
		}

		int hourDuration = arriveTimeInts[0] - startTimeInts[0];

		int minuteDuration = arriveTimeInts[1] - startTimeInts[1];

		// Borrows an hour when the minute difference is negative.
		if (minuteDuration < 0) {

			minuteDuration += 60;

			hourDuration--;
		}

		String durationText = "";
		// Durations under one hour show only minutes.
		if (hourDuration > 0) {
			durationText = hourDuration + "小时" + minuteDuration + "分钟";
		} else {
			durationText = minuteDuration + "分钟";
		}
		return durationText;
	}

	public String getDate() {

		return this.date;
	}

	/**
	 * @return 日期与星期结合 yyyy-MM-dd 星期
	 */
	public String getDateWithWeek() {

		String result = "";
		if (this.date != null && !StringUtils.isEmpty(this.date)) {

			String strDate[] = this.date.split("-");

			// Only a date split into exactly three parts gives a result; anything else returns the
			// empty string.
			if (strDate.length == 3) {

				Calendar calendar = DateUtils.getCalendarInstance();

				// Calendar months are zero-based, hence the minus one; the time is set to
				// midnight.
				calendar.set(Integer.valueOf(strDate[0]), Integer.valueOf(strDate[1]) - 1, Integer.valueOf(strDate[2]), 0, 0, 0);

				String week = StringUtils.weekdayName(calendar.get(Calendar.DAY_OF_WEEK));

				result = this.date + " " + week;
			}
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public String getFormattedDateWithWeek() {

		String result = "";
		if (date != null && !StringUtils.isEmpty(date)) {

			String dates[] = date.split("-");

			if (dates.length == 3) {

				Calendar calendar = DateUtils.getCalendarInstance();

				calendar.set(Integer.valueOf(dates[0]), Integer.valueOf(dates[1]) - 1, Integer.valueOf(dates[2]), 0, 0, 0);

				String week = StringUtils.weekdayName(calendar.get(Calendar.DAY_OF_WEEK));

				// The weekday comes from the same calendar, and the date is reprinted with the
				// pattern, so "2-3" parts are zero-padded.
				result = new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime());

				result += " " + week;
			}
		}
		return result;
	}

	public void setDate(String date) {

		this.date = date;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public long getStartMinutes() {
		return startMinutes;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public String getCompany() {
		return company;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getStartAirportName() {
		return startAirportName;
	}

	public void setStartAirportName(String startAirportName) {
		this.startAirportName = startAirportName;
	}

	public String getArriveAirportName() {
		return arriveAirportName;
	}

	public void setArriveAirportName(String arriveAirportName) {
		this.arriveAirportName = arriveAirportName;
	}

	public String getStartAirport() {
		return startAirport;
	}

	public String getArriveAirport() {
		return arriveAirport;
	}

	public String getStartStation() {
		return startStation;
	}

	public String getArriveStation() {
		return arriveStation;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
		// Expects "H:mm"; fromJson also goes through here, so a missing or malformed s_time makes
		// Integer.valueOf throw.
		String[] time = this.startTime.split(":");
		// 以 HHmm 形式的数字保存
		this.startMinutes = Integer.valueOf(time[0]) * 100 + Integer.valueOf(time[1]);
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public String getPlaneCode() {
		return planeCode;
	}

	public String getPlaneType() {
		return planeType;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOta() {
		return ota;
	}

	public void setOta(String ota) {
		this.ota = ota;
	}

	public String getShareFn() {
		return shareFn;
	}

	public String getDistance() {
		return distance;
	}

	public int getFlightStatus() {
		return flightStatus;
	}

	public int getPrice() {
		return price;
	}

	public boolean hasStopTimes() {
		return stopTimes > 0;
	}

	public boolean isShared() {
		return shared;
	}

	public Bitmap getBitmap() {

		return bitmapRef == null ? null : bitmapRef.get();
	}

	private void loadIcon() {
		// Disk is read only when no bitmap is held or the soft reference has been cleared.
		if(bitmapRef == null || bitmapRef.get() == null){
			// The path matches getSaveDir plus getFileName, so this reads the file that the image
			// queue saved.
			File iconFile = new File(iconPath+"/"+AppUtils.md5Hex(image));
			if( iconFile != null ){
				if (iconFile.exists()) {
					iconExists = true;
					Bitmap bmp = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
	                // If decoding fails, bitmapRef is left as it was.
	                if(bmp != null) bitmapRef = new SoftReference<Bitmap>(bmp);
				} else {
					iconExists = false;
				}
			}
		}
	}

	/**
	 * Clears first, so null leaves no segments. Each segment gets this flight as its extraRule
	 * back-reference, and the references are copied into this object's own list.
	 */
	public void setSegments(ArrayList<PlaneTicketInfo> segments) {

		this.segments.clear();

		if (segments != null) {

			for (PlaneTicketInfo segment : segments) {

				segment.extraRule = this;
			}

			this.segments.addAll(segments);
		}
	}

	public boolean hasSegments() {

		return (segments != null && segments.size() > 0);
	}

	/**
	 * Moves the first segment whose upper-cased otaCode matches one of the markers to the front,
	 * in place, and stops there. For example, [A, B, C] with only C matching becomes [C, A, B].
	 * The returned list is the internal one.
	 */
	public ArrayList<PlaneTicketInfo> getSortedSegments() {
		if (segments != null && segments.size() > 0) {
			for (int i = 0; i < segments.size(); i++) {
				PlaneTicketInfo seg = segments.get(i);
				if (seg.otaCode.toUpperCase().equals("DEMO") || seg.otaCode.toUpperCase().contains("明光机票网")
						|| seg.otaCode.toUpperCase().contains("DEV普通KTEP2")) {
					segments.remove(seg);
					segments.add(0, seg);
					break;
				}
			}
		}
		return segments;
	}

	public PlaneFlightInfo(Parcel source) {
		this();
		readFromParcel(source);
	}

	public PlaneFlightInfo(JSONObject json) {
		this();
		fromJson(json);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * optString gives "" for missing keys and optInt gives 0.
	 */
	public void fromJson(JSONObject json) {

		if (json != null) {
			flightNumber = json.optString("fn");
			company = json.optString("co");
			companyName = json.optString("co_name");
			startAirport = json.optString("s_airport");
			arriveAirport = json.optString("a_airport");
			startAirportName = json.optString("s_airport_name");
			arriveAirportName = json.optString("a_airport_name");
			startStation = json.optString("s_station");
			arriveStation = json.optString("a_station");
			setStartTime(json.optString("s_time"));
			arriveTime = json.optString("a_time");
			planeCode = json.optString("plane_code");
			planeType = json.optString("plane_type");
			image = json.optString("image");
			ota = json.optString("ota");
			shareFn = json.optString("sharefn");
			distance = json.optString("dis");
			ticket = json.optString("ticket");
			flightStatus = json.optInt("flight_status");
			price = json.optInt("price");
			stopTimes = json.optInt("stop_times");
			// Accepts either a JSON boolean or a nonzero number as true.
			shared = json.optBoolean("is_shared") || json.optInt("is_shared") != 0;
			updated = json.optBoolean("update") || json.optInt("update") != 0;
			iconPath = json.optString("icon_path");
			date = json.optString("date");
			queryId = json.optString("queryid");
		}
	}

	/**
	 * Keys mirror those in fromJson. Segments, visibility and the bitmap are not written.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("fn", flightNumber);
			json.put("co", company);
			json.put("co_name", companyName);
			json.put("s_airport", startAirport);
			json.put("a_airport", arriveAirport);
			json.put("s_airport_name", startAirportName);
			json.put("a_airport_name", arriveAirportName);
			json.put("s_station", startStation);
			json.put("a_station", arriveStation);
			json.put("s_time", startTime);
			json.put("a_time", arriveTime);
			json.put("plane_code", planeCode);
			json.put("plane_type", planeType);
			json.put("image", image);
			json.put("ota", ota);
			json.put("sharefn", shareFn);
			json.put("dis", distance);
			json.put("ticket", ticket);
			json.put("flight_status", flightStatus);
			json.put("price", price);
			json.put("stop_times", stopTimes);
			json.put("is_shared", shared);
			json.put("update", updated);
			json.put("icon_path", iconPath);
			json.put("date", date);
			json.put("queryid", queryId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * A parse error is printed and leaves the fields as they were.
	 */
	public void readFromParcel(Parcel source) {

		if (source != null) {
			try {
				String jsonString = source.readString();

				JSONObject json = new JSONObject(jsonString);

				this.fromJson(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The whole object goes out as one JSON string, so a parcel round trip equals toJson
		// followed by fromJson.
		dest.writeString(this.toJson().toString());
	}

	public static final Parcelable.Creator<PlaneFlightInfo> CREATOR = new Parcelable.Creator<PlaneFlightInfo>() {
		public PlaneFlightInfo createFromParcel(Parcel source) {
			return new PlaneFlightInfo(source);
		}

		public PlaneFlightInfo[] newArray(int size) {
			return new PlaneFlightInfo[size];
		}
	};

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String getLoadFlag() {
		return "PlaneFlight.Icon";
	}

	@Override
	public String getUrl() {
		return image;
	}

	/**
	 * Loads the icon from disk first, then reports whether a bitmap is now available.
	 */
	@Override
	public boolean shouldNotify() {
		
		loadIcon();
		
		return this.getBitmap() != null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isReuseCache() {
		return true;
	}

	@Override
	public long getCacheMaxAge() {
		return 0;
	}

	@Override
	public String getGroup() {
		return "PlaneFlight.Icon";
	}

	@Override
	public String getSaveDir() {
		return iconPath;
	}

	/**
	 * Also used by loadIcon to locate the saved icon.
	 */
	@Override
	public String getFileName() {
		return AppUtils.md5Hex(image);
	}

}
