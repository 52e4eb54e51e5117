/*
 * Holds the state and network work behind the main flight screen: booking cities and dates, the
 * cities and flight number for flight-status lookups, and a selected airport, with most of them
 * saved to the "FLIGHT_STATUS_INPUT_DATA" preferences. Picker screens send their choices back as
 * broadcasts, which onReceive routes to the setters; each setter persists the value and calls
 * notifyActivityAttached. Location arrives from the Baidu location module via EventBus or from a
 * reverse geocode, and the city it yields drives an airport lookup. Each request is queued with
 * addQuery under an action string, and onQueryResult dispatches the response by that same string.
 * attachActivity must run before the date setters, since it creates the calendars they change.
 */
package com.quavitia.model.plane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.framework.app.AppConfig.DeviceInfo.LocationInfo2;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.bean.Airport;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.model.plane.bean.ListResult;
import com.quavitia.model.plane.bean.OrderResult;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.model.plane.bean.SearchResult;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.model.plane.bean.UserProfile;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.eventbus.BaiDuLocaltionEvent;
import com.quavitia.plane2.module.thirdparty.BaiduLocationModule;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaneMainModel extends KxActModel implements SensorEventListener,
		BDLocationListener, MKSearchListener {
	/**
	 * Preferences store whose keys FLIGHT_DEPART, FLIGHT_ARRIVE, STATUS_DEPART, STATUS_ARRIVE,
	 * STATUS_FN and AIRPORT are written by the setters and read back in attachActivity and
	 * restoreSelectedAirport.
	 */
	private SharedPreferences prefs;
	/**
	 * Created only when prefs is non-null; every setter commits through it right after putting its
	 * value.
	 */
	private SharedPreferences.Editor prefsEditor;

	private SensorManager sensorManager = null;
	private ShakeCallback shakeListener;
	private BMapManager mapManager = null;
	private MKSearch mapSearch = null;
	private RefreshCallback refreshListener;

	/**
	 * Only ever stopped and cleared here, by stopLocation.
	 */
	private LocationClient locationClient = null;
	/**
	 * Last position from onReceiveLocation; attachActivity resets it to null.
	 */
	private Location lastLocation;
	/**
	 * Set only from a forward geocode result in onGetAddrResult.
	 */
	private GeoPoint lastGeoPoint;
	/**
	 * City name from the last location result with "市" (and, after a reverse geocode, "区")
	 * removed; queryAirportsByCity sends it as "city".
	 */
	private String cityName = "";
	/**
	 * onGetAddrResult replaces this with the found city only while it is empty.
	 */
	private String originCity = "北京";
	private String extraText = "";

	private int pendingCount = 0;
	private int retryCount = 0;
	/**
	 * Latches once the shake listener returns true, so later shakes are ignored until
	 * registerSensor clears it.
	 */
	private boolean shakeTriggered = false;
	/**
	 * With maxDate, bounds the selectable date range; initDateRange sets them to Beijing midnight
	 * of tomorrow and of the day after.
	 */
	private Calendar minDate;
	private Calendar maxDate;
	/**
	 * Beijing midnight of tomorrow after initDepartDate or initArriveDate; the pickers then move
	 * them by day.
	 */
	private Calendar departDate;
	private Calendar arriveDate;
	private String departCity = "北京";
	private String arriveCity = "上海";
	/**
	 * Cities for the route-based flight-status query, kept apart from the booking cities
	 * departCity and arriveCity and saved under their own preference keys.
	 */
	private String statusDepartCity = "北京";
	private String statusArriveCity = "上海";
	private String flightNumber = "CA1501";
	private Airport selectedAirport = new Airport();
	/**
	 * Airport the server returned for cityName, or null when the last airport response carried no
	 * JSON object under "data".
	 */
	private Airport queriedAirport = null;
	/**
	 * Cleared and rebuilt on each successful activity response; getActivities hands out this same
	 * list.
	 */
	private ArrayList<ActivityItem> activities = new ArrayList<ActivityItem>();

	/**
	 * Resolves a city name to its code; each lookup opens and closes it around the single call.
	 */
	private CityDatabase2 cityDao;
	/**
	 * Replaced only when a flight-status response holds a JSONArray under "data"; otherwise the
	 * previous list stays and is reported again.
	 */
	private ArrayList<FlightStatus> flightStatusList;

	private QueryCallback queryCallback;
	
	/**
	 * Holds the key of the last activity entry read in onQueryResult.
	 */
	private String activityKey;
	/**
	 * True only when the activity response's "ump" string parses as true.
	 */
	private boolean umpEnabled;

	/**
	 * Notified by onSensorChanged when the phone is shaken; returning true stops further
	 * notifications until registerSensor runs again.
	 */
	public interface ShakeCallback {
		
		boolean onShake();
	}

	/**
	 * Told when a reverse geocode has produced a new city name.
	 */
	public interface RefreshCallback {
		
		void onCityChanged();
	}

	/**
	 * Receives results of the flight-status, logout and activity requests from onQueryResult; each
	 * error method runs when the API code is not "10000".
	 */
	public interface QueryCallback {
		
		public void onFlightStatusByDate(ArrayList<FlightStatus> list);

		public void onFlightStatusByFlightNo(ArrayList<FlightStatus> list);

		public void onFlightStatusByDateError();

		public void onFlightStatusByFlightNoError();
		
		public void onLogoutResult(String text,String result);
		
		public void onQueryResult(String result,QueryResponse response);
	}

	public void setQueryCallback(QueryCallback callback) {
		queryCallback = callback;
	}

	/**
	 * Opens the private preferences and the city store; dates are not created here, so
	 * attachActivity or the init methods must run before any date setter.
	 */
	public PlaneMainModel(KxApplication app) {
		super(app);
		prefs = app.getSharedPreferences("FLIGHT_STATUS_INPUT_DATA",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			prefsEditor = prefs.edit();
		}
		pendingCount = 0;
		cityDao = new CityDatabase2(app);
		flightStatusList = new ArrayList<FlightStatus>();
	}

	/**
	 * Builds Beijing midnight and moves it one day ahead: at 15:30 on day D the result is 00:00 on
	 * day D+1.
	 */
	public void initDepartDate() {
		departDate = DateUtils.getBeijingCalendar();
		departDate.set(Calendar.HOUR_OF_DAY, 0);
		departDate.set(Calendar.MINUTE, 0);
		departDate.set(Calendar.SECOND, 0);
		departDate.set(Calendar.MILLISECOND, 0);

		departDate.add(Calendar.DATE, 1);
	}

	public void initArriveDate() {
		arriveDate = DateUtils.getBeijingCalendar();
		arriveDate.set(Calendar.HOUR_OF_DAY, 0);
		arriveDate.set(Calendar.MINUTE, 0);
		arriveDate.set(Calendar.SECOND, 0);
		arriveDate.set(Calendar.MILLISECOND, 0);

		arriveDate.add(Calendar.DATE, 1);
	}

	public void setDepartDate(int year, int month, int day) {
		// Takes a 1-based month, as the date picker broadcasts it, while Calendar months are
		// 0-based: a month of 3 from the picker lands in March.
		departDate.set(year, month - 1, day);
		notifyActivityAttached();
	}

	public Calendar getDepartDate() {
		return departDate;
	}

	/**
	 * Same 1-based month conversion as setDepartDate; needs arriveDate to exist first.
	 */
	public void setArriveDate(int year, int month, int day) {
		arriveDate.set(year, month - 1, day);
		notifyActivityAttached();
	}

	public Calendar getArriveDate() {
		return arriveDate;
	}

	@SuppressLint("SimpleDateFormat")
	public String getFlightDateText() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");

		Calendar now = DateUtils.getBeijingCalendar();
		if (arriveDate != null) {
			now.setTimeInMillis(arriveDate.getTimeInMillis());
		}
		String dateStr = dateFormat.format(now.getTime());

		return dateStr;
	}

	public String getDepartCity() {
		return departCity;
	}

	/**
	 * Stores the booking departure city under FLIGHT_DEPART, commits at once, then refreshes the
	 * attached view; the other city and flight-number setters follow the same three steps with
	 * their own keys.
	 */
	public void setDepartCity(String city) {
		departCity = city;

		prefsEditor.putString("FLIGHT_DEPART", city);
		prefsEditor.commit();

		notifyActivityAttached();
	}

	public String getArriveCity() {
		return arriveCity;
	}

	public void setArriveCity(String city) {
		arriveCity = city;

		prefsEditor.putString("FLIGHT_ARRIVE", city);
		prefsEditor.commit();

		notifyActivityAttached();
	}

	public String getStatusDepartCity() {
		return statusDepartCity;
	}

	/**
	 * Looks up the code of the status departure city, not the booking one; queryFlightStatusByDate
	 * sends it as "depart".
	 */
	public String getDepartCityCode() {
		cityDao.open();
		String code = cityDao.findCodeByCity(getStatusDepartCity());
		cityDao.close();
		return code;
	}

	public void setStatusDepartCity(String city) {
		statusDepartCity = city;

		prefsEditor.putString("STATUS_DEPART", city);
		prefsEditor.commit();

		notifyActivityAttached();
	}

	public String getStatusArriveCity() {
		return statusArriveCity;
	}

	/**
	 * Code of the status arrival city, sent as "arrive" by queryFlightStatusByDate.
	 */
	public String getArriveCityCode() {
		cityDao.open();
		String code = cityDao.findCodeByCity(getStatusArriveCity());
		cityDao.close();
		return code;
	}

	public void setStatusArriveCity(String city) {
		statusArriveCity = city;

		prefsEditor.putString("STATUS_ARRIVE", city);
		prefsEditor.commit();

		notifyActivityAttached();
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public void setFlightNumber(String flightNo) {
		flightNumber = flightNo;

		prefsEditor.putString("STATUS_FN", flightNo);
		prefsEditor.commit();

		notifyActivityAttached();
	}

	public Airport getSelectedAirport() {
		return selectedAirport;
	}

	/**
	 * Saves the airport as JSON under AIRPORT, refreshes the view, then asks the help cache
	 * whether this airport code's help info has expired and, only if so, queues queryAirportHelp.
	 */
	public void setSelectedAirport(Airport airport) {
		selectedAirport = airport;

		prefsEditor.putString("AIRPORT", airport.toJson().toString());
		prefsEditor.commit();

		notifyActivityAttached();

		AirportHelpDbHelper dbHelper = AirportHelpDbHelper.getInstance(app);
		dbHelper.open();
		boolean isExpired = dbHelper.isHelpInfoExpired(airport.getCode());
		dbHelper.close();
		if (isExpired) {
			queryAirportHelp();
		}
	}

	/**
	 * Does nothing when no airport JSON is saved. If parsing fails partway, the partly filled
	 * airport is still selected and checked for stale help info, like setSelectedAirport but
	 * without writing back to preferences.
	 */
	public void restoreSelectedAirport() {
		Airport airport = new Airport();
		String info = prefs.getString("AIRPORT", "");
		if (!TextUtils.isEmpty(info)) {
			try {
				airport.fromJson(new JSONObject(info));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			selectedAirport = airport;

			notifyActivityAttached();

			AirportHelpDbHelper dbHelper = AirportHelpDbHelper.getInstance(app);
			dbHelper.open();
			boolean isExpired = dbHelper.isHelpInfoExpired(airport.getCode());
			dbHelper.close();
			if (isExpired) {
				queryAirportHelp();
			}
		}
	}

	public Airport getQueriedAirport() {
		return queriedAirport;
	}

	public void setShakeListener(ShakeCallback cb) {
		shakeListener = cb;
	}

	public void setDownloadListener(RefreshCallback cb) {
		refreshListener = cb;
	}

	public String getCityName() {
		return cityName;
	}

	public ArrayList<FlightStatus> getFlightStatusList() {
		return flightStatusList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String act = intent.getAction();
		if ("PlaneSelectCityActModel.SelectedDepartCityBroadcast".equals(act)) {
			String selectedCity = intent
					.getStringExtra("PlaneSelectCityActModel.SelectedCityName");
			int flag = intent.getIntExtra(
					"PlaneSelectCityActModel.SelectedCityFlag", 0);
			if (!StringUtils.isEmpty(selectedCity)) {
				if (flag == 1) {
					setDepartCity(selectedCity);
				} else if (flag == 3) {
					setStatusDepartCity(selectedCity);
				}
			}
		} else if ("PlaneSelectCityActModel.SelectedArraiveCityBroadcast"
				.equals(act)) {
			String selectedCity = intent
					.getStringExtra("PlaneSelectCityActModel.SelectedCityName");
			int flag = intent.getIntExtra(
					"PlaneSelectCityActModel.SelectedCityFlag", 0);
			if (!StringUtils.isEmpty(selectedCity)) {
				if (flag == 2) {
					setArriveCity(selectedCity);
				} else if (flag == 4) {
					setStatusArriveCity(selectedCity);
				}
			}
		} else if ("PlaneSelectDateActModel.SelectDateBroadcast".equals(act)) {
			int[] DateArr = intent
					.getIntArrayExtra("PlaneSelectDateActModel.SelectedDate");
			int flag = intent.getIntExtra(
					"PlaneSelectDateActModel.SelectedFlag", 0);
			// Only an array of exactly year, 1-based month and day is accepted.
			if (DateArr != null && DateArr.length == 3) {
				if (flag == 1) {
					setDepartDate(DateArr[0], DateArr[1], DateArr[2]);
				} else if (flag == 2) {
					setArriveDate(DateArr[0], DateArr[1], DateArr[2]);
				}
			}
		} else if ("PlaneSelectAirportActModel.SelectedAirportBroadcast"
				.equals(act)) {
			// The picker sends plane2's PlaneAirport2Select; this model keeps an Airport.
			Airport airport = Airport.from(Airport.airportExtra(intent, "PlaneSelectAirportActModel.SelectedAirport"));
			if (airport != null) {
				setSelectedAirport(airport);
			}
		} else if ("PlaneLoginActModel.LoginSuccessBroadcast".equals(act)) {
			// Login, register and logout only trigger a view refresh; the user data itself is not
			// read here.
			String userInfo = intent
					.getStringExtra("PlaneLoginActModel.UserInfo");
			if (!StringUtils.isEmpty(userInfo)) {
				notifyActivityAttached();
			}
		} else if ("PlaneLoginActModel.RegisterSuccessBroadcast".equals(act)) {
			String userInfo = intent
					.getStringExtra("PlaneLoginActModel.UserInfo");
			if (!StringUtils.isEmpty(userInfo)) {
				notifyActivityAttached();
			}
		} else if ("PlaneUserCenterMoreActModel.PlaneLogoutBroadcast"
				.equals(act)) {
			notifyActivityAttached();
		}
	}

	@Override
	public KxActModel attachActivity(KxActivity act) {
		EventBus.getDefault().register(this);
		
		KxActModel actModel = super.attachActivity(act);

		if (activity != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("PlaneSelectCityActModel.SelectedDepartCityBroadcast");
			filter.addAction("PlaneSelectCityActModel.SelectedArraiveCityBroadcast");
			filter.addAction("PlaneSelectDateActModel.SelectDateBroadcast");
			filter.addAction("PlaneSelectAirportActModel.SelectedAirportBroadcast");
			filter.addAction("PlaneLoginActModel.LoginSuccessBroadcast");
			filter.addAction("PlaneLoginActModel.RegisterSuccessBroadcast");
			filter.addAction("PlaneUserCenterMoreActModel.PlaneLogoutBroadcast");
			activity.registerReceiver(this, filter);
		}

		// Dates must exist before the range and the preference restore below run, since later code
		// reads and changes them.
		initDepartDate();
		initArriveDate();
		initDateRange();

		// keep the range length but never let it start before today
		int diffDays = (int) ((maxDate.getTimeInMillis() - minDate
				.getTimeInMillis()) / (24 * 3600 * 1000));
		Calendar today = DateUtils.getBeijingCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (minDate.getTimeInMillis() < today.getTimeInMillis()) {
			minDate = today;
			maxDate.setTimeInMillis(minDate.getTimeInMillis());
			maxDate.add(Calendar.DATE, diffDays);
		}

		// Each setter here writes its value straight back to preferences and refreshes the view,
		// so restoring also re-commits every key; missing keys fall back to the same defaults the
		// fields start with.
		if (prefs != null) {
			setDepartCity(prefs.getString("FLIGHT_DEPART", "北京"));
			setArriveCity(prefs.getString("FLIGHT_ARRIVE", "上海"));
			setStatusDepartCity(prefs.getString("STATUS_DEPART", "北京"));
			setStatusArriveCity(prefs.getString("STATUS_ARRIVE", "上海"));
			setFlightNumber(prefs.getString("STATUS_FN", "CA1501"));
			if (selectedAirport == null) {
				selectedAirport = new Airport();
			}
			try {
				JSONObject jsonObject = new JSONObject("");
				selectedAirport.fromJson(jsonObject);
				setSelectedAirport(selectedAirport);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Clears location state so a new fix is needed, then reloads the airport saved under
		// AIRPORT.
		cityName = "";
		lastLocation = null;
		restoreSelectedAirport();
		return actModel;
	}

	@Override
	public void detachActivity(KxActivity act) {
		if (activity != null && activity == act) {
			activity.unregisterReceiver(this);
		}

		stopLocation();
		
		EventBus.getDefault().unregister(this);
		
		super.detachActivity(act);
	}

	@Override
	protected void onActivityResume() {
		super.onActivityResume();

		registerSensor();
	}

	@Override
	protected void onActivityPause() {
		super.onActivityPause();

		sensorManager.unregisterListener(this);
	}

	private void initDateRange() {
		minDate = DateUtils.getBeijingCalendar();
		minDate.set(Calendar.HOUR_OF_DAY, 0);
		minDate.set(Calendar.MINUTE, 0);
		minDate.set(Calendar.SECOND, 0);
		minDate.set(Calendar.MILLISECOND, 0);
		minDate.add(Calendar.DATE, 1);

		maxDate = DateUtils.getBeijingCalendar();
		maxDate.set(Calendar.HOUR_OF_DAY, 0);
		maxDate.set(Calendar.MINUTE, 0);
		maxDate.set(Calendar.SECOND, 0);
		maxDate.set(Calendar.MILLISECOND, 0);
		maxDate.add(Calendar.DATE, 2);
	}
	
    /**
     * Starts the Baidu location module; its result comes back as a BaiDuLocaltionEvent handled by
     * onEventMainThread.
     */
    public void startThirdPartyModule(){
    	BaiduLocationModule baiduLocationModule = ModuleRegistry.getModule(BaiduLocationModule.class);
    	baiduLocationModule.startLocation();
    }

	/**
	 * Stops the client only if it is running, then drops it either way, so repeated calls are
	 * harmless.
	 */
	public void stopLocation() {
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			}
		}
		locationClient = null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float[] values = event.values;
			float sumXY = Math.abs(values[0]) + Math.abs(values[1]);
			float sumXYZ = sumXY + Math.abs(values[2]);
			if (sumXYZ >= 40 - (event.accuracy * 3)) {
				if (shakeListener != null && !shakeTriggered) {
					shakeTriggered = shakeListener.onShake();
				}
			}
		}
	}
	
	/**
	 * The onEventMainThread name makes greenrobot EventBus deliver this event on the main thread.
	 */
	public void onEventMainThread(BaiDuLocaltionEvent event){
		// Reads the city from the static LocationInfo2 filled by the location module and drops the
		// "市" character before querying airports.
		cityName = LocationInfo2.city;
		cityName = cityName.replaceAll("市", "");
		queryAirportsByCity();
	}

	@Override
	public void onGetAddrResult(MKAddrInfo addr, int iError) {
		if (addr != null) {
			if (addr.type == MKAddrInfo.MK_GEOCODE) {
				lastGeoPoint = addr.geoPt;
			} else if (addr.type == MKAddrInfo.MK_REVERSEGEOCODE) {
				Log.i("onGetAddrResult", "addr: " + addr.addressComponents.city);

				cityName = addr.addressComponents.city;
				cityName = cityName.replaceAll("市", "");
				cityName = cityName.replaceAll("区", "");
				if (originCity.length() <= 0) {
					originCity = cityName;
				}

				if (refreshListener != null) {
					refreshListener.onCityChanged();
				}

				notifyActivityAttached();

				// send broadcast
				Intent bcIntent = new Intent(
						"PlaneMainActModel.FindCityBroadcast");
				bcIntent.putExtra("PlaneMainActModel.FindCityName", cityName);
				app.sendBroadcast(bcIntent);
				
				queryAirportsByCity();
			}

			if (mapSearch != null) {
				mapSearch.destory();
			}
			mapSearch = null;
			if (mapManager != null) {
				mapManager.stop();
			}
			mapManager = null;
		}
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
		
	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int iError) {
		
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int iError) {
		
	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult result, int type, int iError) {
		
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
		
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
		
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
		
	}

	@Override
	public void onReceiveLocation(BDLocation loc) {
		if (loc == null) {
			return;
		}
		stopLocation();
		Log.i("onReceiveLocation", "Loc: " + loc.getLatitude() + ":"
				+ loc.getLongitude());

		lastLocation = new Location("gps");
		lastLocation.setLatitude(loc.getLatitude());
		lastLocation.setLongitude(loc.getLongitude());

		// Reuses the map manager owned by the location module; it must be started before
		// MKSearch.init binds to it.
		BaiduLocationModule module = ModuleRegistry.getModule(BaiduLocationModule.class);
		mapManager = module.mapManager;
		mapManager.start();

		mapSearch = new MKSearch();
		mapSearch.init(mapManager, this);

		GeoPoint myPoint = new GeoPoint(
				(int) (lastLocation.getLatitude() * 1E6),
				(int) (lastLocation.getLongitude() * 1E6));
		mapSearch.reverseGeocode(myPoint);
	}

	@Override
	public void onReceivePoi(BDLocation poi) {
		
	}

	/**
	 * Clears the shake latch on every call, so each resume allows one new shake. The SensorManager
	 * is fetched once from the activity and kept, and nothing is registered without an activity.
	 */
	public void registerSensor() {
		shakeTriggered = false;
		if (activity != null) {
			if (sensorManager == null) {
				sensorManager = (SensorManager) activity
						.getSystemService(Context.SENSOR_SERVICE);
			}
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onQueryResult(QueryResponse resp) {
		super.onQueryResult(resp);

		if ("PlaneMainActModel.HttpPlaneAirport_QueryAction".equals(resp.getParser().getAction())) {
			String code = resp.getApiCode();
			if (!"10000".equals(code)) {
				return;
			}

			Object obj = resp.getByPath("data");

			Airport airport = null;
			// Any "data" value that is not a JSON object leaves queriedAirport null.
			if (obj != null && obj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) obj;
				if (jsonObj != null) {
					airport = new Airport();
					airport.fromJson(jsonObj);
					airport.setCity(getCityName());
				}
			}
			queriedAirport = airport;
			// Auto-selects the queried airport only when nothing with a name is selected yet. The
			// JSON round trip gives the selection its own copy, separate from queriedAirport, and
			// setSelectedAirport then persists it and checks its help info.
			if (queriedAirport != null && (selectedAirport == null
					|| StringUtils.isEmpty(selectedAirport.getName()))) {
				if (selectedAirport == null) {
					selectedAirport = new Airport();
				}

				Airport quraiPort = new Airport();
				quraiPort.fromJson(queriedAirport.toJson());
				setSelectedAirport(quraiPort);
			}

			notifyActivityAttached();
		} else if ("PlaneMainActModel.HttpPlaneAirportHelpInfo_QueryAction"
				.equals(resp.getParser().getAction())) {
			String code = resp.getApiCode();
			if (!"10000".equals(code)) {
				return;
			}

			// The raw body is cached under whichever airport is selected when the response
			// arrives.
			AirportHelpDbHelper dbHelper = AirportHelpDbHelper.getInstance(app);
			dbHelper.open();
			dbHelper.saveHelpInfo(getSelectedAirport().getCode(),
					resp.getBody());
			dbHelper.close();

			notifyActivityAttached();
		} else if ("PlaneMainActModel.HttpPlaneFlightStatusWithDa_QueryAction".equals(resp
				.getParser().getAction())) {
			String code = resp.getApiCode();
			// On failure only the error callback runs and the view is not refreshed.
			if (!"10000".equals(code)) {
				if (queryCallback != null) {
					queryCallback.onFlightStatusByDateError();
				}
				return;
			}

			Object obj = resp.getByPath("data");
			// If "data" is not a JSONArray, the old list is kept and is still what the callback
			// below receives.
			if (obj != null && obj instanceof JSONArray) {
				JSONArray jsonArr = (JSONArray) obj;
				ArrayList<FlightStatus> list = new ArrayList<FlightStatus>();
				for (int i = 0; i < jsonArr.length(); ++i) {
					JSONObject statusObj = jsonArr.optJSONObject(i);
					list.add(new FlightStatus(statusObj));
				}
				flightStatusList = list;
			}

			notifyActivityAttached();

			if (queryCallback != null) {
				queryCallback.onFlightStatusByDate(getFlightStatusList());
			}
		} else if ("PlaneMainActModel.HttpPlaneFlightStatusWithFn_QueryAction".equals(resp
				.getParser().getAction())) {
			String code = resp.getApiCode();
			// Same handling as the date query: error callback only on failure, otherwise replace
			// the list when "data" is an array, refresh, and report.
			if (!"10000".equals(code)) {
				if (queryCallback != null) {
					queryCallback.onFlightStatusByFlightNoError();
				}
				return;
			}

			Object obj = resp.getByPath("data");
			if (obj != null && obj instanceof JSONArray) {
				JSONArray jsonArr = (JSONArray) obj;
				ArrayList<FlightStatus> list = new ArrayList<FlightStatus>();
				for (int i = 0; i < jsonArr.length(); ++i) {
					JSONObject statusObj = jsonArr.optJSONObject(i);
					list.add(new FlightStatus(statusObj));
				}
				flightStatusList = list;
			}

			notifyActivityAttached();

			if (queryCallback != null) {
				queryCallback.onFlightStatusByFlightNo(getFlightStatusList());
			}
		} else if ("PlaneMainActModel.HttpPlaneLogout_QueryAction".equals(resp
				.getParser().getAction())) {
			String code = resp.getApiCode();
			// Success clears the saved user and reports an empty message; any other code reports
			// the server text from "data:msg". The view refreshes in both cases.
			if("10000".equals(code)){
				PlaneLoginModel.clearSavedUser(app);
				if(queryCallback != null){
					queryCallback.onLogoutResult("",code);
				}
			}else{
				String msg = (String) resp.getByPath("data:msg");
				if(queryCallback != null){
					queryCallback.onLogoutResult(msg,code);
				}
			}
			notifyActivityAttached();
		}else if("PlaneMainActModel.HttpPlaneAirprotLineQueryAction".equals(resp.getParser().getAction())){
			// The three sync responses are written into their local stores without checking the
			// API code; the city response goes through a fresh CityDatabase2 rather than cityDao.
			ListResult result = new ListResult(resp);
			AirlineCache airlineCache = AirlineCache.getInstance(activity, app.getChannelId());
			airlineCache.open();
			airlineCache.saveAirlines(result);
			airlineCache.close();
		}else if("PlaneMainActModel.HttpPlaneAirprotQueryAction".equals(resp.getParser().getAction())){
			SearchResult result = new SearchResult(resp);
			AirportDatabase airportDatabase = AirportDatabase.getInstance(app);
			airportDatabase.open();
			airportDatabase.saveAirports(result);
			airportDatabase.close();
		}else if("PlaneMainActModel.HttpPlaneCityQueryAction".equals(resp.getParser().getAction())){
			OrderResult result = new OrderResult(resp);
			CityDatabase2 dao = new CityDatabase2(app);
			dao.open();
			dao.syncCities(result);
			dao.close();
		}else if("PlaneMainActModel.HttpPlaneApipayAccountQueryAction".equals(resp.getParser().getAction())){
			// Stores the profile's access token in StringUtils.versionName. A saved user with no
			// token takes the profile's token and name, but only when both are non-empty.
			UserProfile profile = new UserProfile(resp);
			if(profile != null){
				StringUtils.versionName = profile.getAccessToken();
				
				String token = profile.getToken();
				String uname = profile.getUname();
				
				UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
				if(StringUtils.isEmpty(userInfo.getToken())
						&& (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(uname))){
					userInfo.setToken(token);
					userInfo.setLoggedIn(true);
					userInfo.setUserName(uname);
					
					notifyActivityAttached();
				}
				
				// A passenger needs both real name and certificate number and gets card type 0; a
				// contact needs real name and mobile. saveTravelerInfo sends nothing unless both
				// exist and the user has a token.
				PlanePassenger passenger = null;
				if(!StringUtils.isEmpty(profile.getRealName()) && !StringUtils.isEmpty(profile.getCertNo())){
					passenger = new PlanePassenger();
					passenger.setPassengerName(profile.getRealName());
					passenger.setCardNo(profile.getCertNo());
					passenger.setCardType(0);
				}
				
				Contact contact = null;
				if(!StringUtils.isEmpty(profile.getRealName()) && !StringUtils.isEmpty(profile.getMobile())){
					contact = new Contact();
					contact.setName(profile.getRealName());
					contact.setPhone(profile.getMobile());
				}
				
				saveTravelerInfo(passenger, contact, userInfo.getToken());
			}
		}else if("PlaneMainActModel.httpPlaneZhiJiang_QueryAction".equals(resp.getParser().getAction())){
			String code = resp.getApiCode();
			if("10000".equals(code)){
				// Parsing the "ump" string yields false for anything but "true" in any letter
				// case, including a missing value.
				umpEnabled = Boolean.parseBoolean((String) resp.getByPath("ump"));
				Object obj = resp.getByPath("act");
				if(obj != null && obj instanceof JSONObject){
					JSONObject jsonObj = (JSONObject) obj;
					activities.clear();
					// Each key of "act" becomes one item: the key goes to first, "task" to second,
					// "notice" to third and "title" to fourth. Keys whose value is not an object
					// are skipped.
					for(Iterator<?> i =  jsonObj.keys();i.hasNext();){
						activityKey =  (String) i.next();
						JSONObject itemObj = jsonObj.optJSONObject(activityKey);
						if(itemObj!=null){
							ActivityItem item = new ActivityItem();
							item.setFourth(itemObj.optString("title"));
							item.setThird(itemObj.optString("notice"));
							item.setSecond(itemObj.optString("task"));
							item.setFirst(activityKey);
							activities.add(item);
						}
					}
				}
			}
			
			// Refresh and callback run whatever the API code was; the callback gets the raw code
			// and response.
			notifyActivityAttached();
			
			if(queryCallback != null){
				queryCallback.onQueryResult(code,resp);
			}
		}
	}
	
	public ArrayList<ActivityItem> getActivities(){
		return activities;
	}
	
	/**
	 * hasQuery keeps at most one request per action in flight, so a call made while one is pending
	 * does nothing. The route codes come from the status cities, and the date comes from
	 * arriveDate through getFlightDateText.
	 */
	public void queryFlightStatusByDate() {
		if (!hasQuery("PlaneMainActModel.HttpPlaneFlightStatusWithDa_QueryAction")) {
			QueryInfoImpl info = new QueryInfoImpl();
			info.setAction("PlaneMainActModel.HttpPlaneFlightStatusWithDa_QueryAction");
			info.setUrl(buildUrlPrefix("getflightstatuswithda"));

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			// A token parameter is added only when a saved user object exists; its value is
			// whatever that user holds.
			if(userInfo !=null){
				params.put("token", userInfo.getToken());
			}
			params.put("depart", getDepartCityCode());
			params.put("arrive", getArriveCityCode());
			params.put("date", getFlightDateText());

			info.setParams(params);

			addQuery(info);
		}
	}

	/**
	 * Removes the pending date query so its response is not handled; does nothing when none is
	 * queued.
	 */
	public void cancelFlightStatusByDate() {
		if (hasQuery("PlaneMainActModel.HttpPlaneFlightStatusWithDa_QueryAction")) {
			removeQuery("PlaneMainActModel.HttpPlaneFlightStatusWithDa_QueryAction");
		}
	}

	/**
	 * Sends the stored flight number with the same date text as the route query.
	 */
	public void queryFlightStatusByFlightNo() {
		if (!hasQuery("PlaneMainActModel.HttpPlaneFlightStatusWithFn_QueryAction")) {
			QueryInfoImpl info = new QueryInfoImpl();
			info.setAction("PlaneMainActModel.HttpPlaneFlightStatusWithFn_QueryAction");
			info.setUrl(buildUrlPrefix("getflightstatuswithfn"));

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if(userInfo != null){
				params.put("token", userInfo.getToken());
			}
			params.put("fn", getFlightNumber());
			params.put("date", getFlightDateText());

			info.setParams(params);

			addQuery(info);
		}
	}

	public void cancelFlightStatusByFlightNo() {
		if (hasQuery("PlaneMainActModel.HttpPlaneFlightStatusWithFn_QueryAction")) {
			removeQuery("PlaneMainActModel.HttpPlaneFlightStatusWithFn_QueryAction");
		}
	}

	/**
	 * Sends the current cityName, which is empty until a location result has set it.
	 */
	public void queryAirportsByCity() {
		if (!hasQuery("PlaneMainActModel.HttpPlaneAirport_QueryAction")) {
			QueryInfoImpl info = new QueryInfoImpl();
			info.setAction("PlaneMainActModel.HttpPlaneAirport_QueryAction");
			info.setUrl(buildUrlPrefix("getairportwithcity"));

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if(userInfo != null){
				params.put("token", userInfo.getToken());
			}
			params.put("city", getCityName());

			info.setParams(params);

			addQuery(info);
		}
	}

	/**
	 * Asks for help info about the currently selected airport's code; the response is cached under
	 * the airport selected when it arrives.
	 */
	public void queryAirportHelp() {
		if (!hasQuery("PlaneMainActModel.HttpPlaneAirportHelpInfo_QueryAction")) {
			QueryInfoImpl info = new QueryInfoImpl();
			info.setAction("PlaneMainActModel.HttpPlaneAirportHelpInfo_QueryAction");
			info.setUrl(buildUrlPrefix("getAirplaneInfo"));

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if(userInfo != null){
				params.put("token", userInfo.getToken());
			}
			params.put("code", getSelectedAirport().getCode());

			info.setParams(params);

			addQuery(info);
		}
	}

	/**
	 * The app name and device id go through buildParamString, while the token and a JSON "content"
	 * holding the device id form the separate data map given to setParams.
	 */
	public void logout(){
		if(!hasQuery("PlaneMainActModel.HttpPlaneLogout_QueryAction")){
			SimpleQueryInfo info = new SimpleQueryInfo();
			info.setAction("PlaneMainActModel.HttpPlaneLogout_QueryAction");
			info.setUrl(buildUrlPrefix("usercenterlogout"));
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			
			info.buildParamString(params);
			
			HashMap<String, String> dataMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject();
			try{
				jsonObj.put("deviceid", getDefaultChannel());
				UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
				if(userInfo != null){
					dataMap.put("token", userInfo.getToken());
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			dataMap.put("content",jsonObj.toString());
			info.setParams(dataMap);
			
			addQuery(info);
		}
	}
	
	public void cancelLogout(){
		if(hasQuery("PlaneMainActModel.HttpPlaneLogout_QueryAction")){
			removeQuery("PlaneMainActModel.HttpPlaneLogout_QueryAction");
		}
	}
	
	/**
	 * Sends StringUtils.channelId as "appid" and StringUtils.appKey as "authcode"; the reply is
	 * handled by the account branch of onQueryResult.
	 */
	public void queryAlipayAccount(){
		if(!hasQuery("PlaneMainActModel.HttpPlaneApipayAccountQueryAction")){
			QueryInfoImpl info = new QueryInfoImpl();
			info.setAction("PlaneMainActModel.HttpPlaneApipayAccountQueryAction");
			info.setUrl(buildUrlPrefix("getAlipayAccountInfo"));
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			params.put("appid", StringUtils.channelId);
			params.put("authcode", StringUtils.appKey);
			info.setParams(params);
			
			addQuery(info);
		}
	}
	
	/**
	 * Queues two "add" requests, one for the passenger and one for the contact, each with the
	 * entity's JSON as "content"; either is skipped if a request with its action is already
	 * pending.
	 */
	private void saveTravelerInfo(PlanePassenger passenger,Contact contact,String token){
		if(passenger!=null && contact!=null && !StringUtils.isEmpty(token)){
			if(!hasQuery("PlaneMainActModel.HttpPlanePlanePassengerQueryAction")){
				SimpleQueryInfo info = new SimpleQueryInfo();
				info.setAction("PlaneMainActModel.HttpPlanePlanePassengerQueryAction");
				info.setUrl(buildUrlPrefix("passengeroperation"));
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("appname", getAppName());
				params.put("deviceid", getDefaultChannel());
				params.put("token", token);
				params.put("type","add");
				info.buildParamString(params);
				
				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("content", passenger.toJson().toString());
				info.setParams(dataMap);
				
				addQuery(info);
			}
			
			if(!hasQuery("PlaneMainActModel.HttpPlanePlaneContactsQueryAction")){
				SimpleQueryInfo info = new SimpleQueryInfo();
				info.setAction("PlaneMainActModel.HttpPlanePlaneContactsQueryAction");
				info.setUrl(buildUrlPrefix("contactsoperation"));
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("appname", getAppName());
				params.put("deviceid", getDefaultChannel());
				params.put("token", token);
				params.put("type","add");
				info.buildParamString(params);
				
				HashMap<String, String> dataMap = new HashMap<String,String>();
				dataMap.put("content", contact.toJson().toString());
				info.setParams(dataMap);
				
				addQuery(info);
			}
		}
	}
	
	/**
	 * Runs the three sync requests one after another on a new thread; each reads its local store's
	 * version first, and addQuery is called from that thread.
	 */
	public void syncDataInBackground(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				queryAirlineLines();
				queryAirportCodes();
				queryCityCodes();
			}
		}).start();
	}
	
	/**
	 * Does nothing without an activity, since the airline cache is opened with it; the cache's
	 * current version is sent as "v".
	 */
	private void queryAirlineLines(){
		if(activity != null){
			AirlineCache airlineCache = AirlineCache.getInstance(activity, app.getChannelId());
			airlineCache.open();
			String version = String.valueOf(airlineCache.getVersion());
			airlineCache.close();
			
			if(!hasQuery("PlaneMainActModel.HttpPlaneAirprotLineQueryAction")){
				QueryInfoImpl info = new QueryInfoImpl();
				info.setAction("PlaneMainActModel.HttpPlaneAirprotLineQueryAction");
				info.setUrl(buildUrlPrefix("getairlineactercode"));
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("appname", getAppName());
				params.put("deviceid", getDefaultChannel());
				params.put("v", version);
				info.setParams(params);
				
				addQuery(info);
			}
		}
	}
	
	private void queryAirportCodes(){
		if(activity != null){
			AirportDatabase airportDatabase = AirportDatabase.getInstance(app);
			airportDatabase.open();
			String version = String.valueOf(airportDatabase.getVersion());
			airportDatabase.close();
			
			if(!hasQuery("PlaneMainActModel.HttpPlaneAirprotQueryAction")){
				QueryInfoImpl info = new QueryInfoImpl();
				info.setAction("PlaneMainActModel.HttpPlaneAirprotQueryAction");
				info.setUrl(buildUrlPrefix("getairportthreeactercode"));
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("appname", getAppName());
				params.put("deviceid", getDefaultChannel());
				params.put("v", version);
				info.setParams(params);
				
				addQuery(info);
			}
		}
	}
	
	/**
	 * Takes its "v" from the airport database's version, like queryAirportCodes.
	 */
	private void queryCityCodes(){
		if(activity != null){
			AirportDatabase airportDatabase = AirportDatabase.getInstance(app);
			airportDatabase.open();
			String version = String.valueOf(airportDatabase.getVersion());
			airportDatabase.close();
			
			if(!hasQuery("PlaneMainActModel.HttpPlaneCityQueryAction")){
				QueryInfoImpl info = new QueryInfoImpl();
				info.setAction("PlaneMainActModel.HttpPlaneCityQueryAction");
				info.setUrl(buildUrlPrefix("getcitythreeactercode"));
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("appname", getAppName());
				params.put("deviceid", getDefaultChannel());
				params.put("v", version);
				info.setParams(params);
				
				addQuery(info);
			}
		}
	}
	
	/**
	 * Needs the app to be a MainApplication and skips the request while it has no search
	 * parameters; the order id comes from those parameters.
	 */
	public void queryActivities(){
		if(!hasQuery("PlaneMainActModel.httpPlaneZhiJiang_QueryAction")){
			MainApplication mapApp = (MainApplication) app;
			PlaneOrder planeOrder = mapApp.getSearchParams();
			if(planeOrder != null){
				QueryInfoImpl info = new QueryInfoImpl();
				info.setAction("PlaneMainActModel.httpPlaneZhiJiang_QueryAction");
				info.setUrl(buildUrlPrefix("GetActivity"));
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("appname", getAppName());
				params.put("deviceid", getDefaultChannel());
				params.put("orderid", planeOrder.getOrderId());
				UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
				if(userInfo != null){
					params.put("token", userInfo.getToken());
				}
				info.setParams(params);
				
				addQuery(info);
			}
		}
	}
	
}
