/*
 * Holds the state behind the flight home screen and drives its network, location and sensor work.
 * Route cities, flight-status inputs and the chosen airport live in fields that each setter writes
 * through to a private SharedPreferences file; onCreate restores them, and the date fields are
 * midnight calendars reset to tomorrow. Broadcasts from the city, date, airport and login screens
 * arrive in onReceive and pass through the same setters, which call notifyDataSetChanged. A
 * location fix leads to reverse geocoding in onGetAddrResult and then to an airport lookup. Each
 * HTTP request carries an action constant, and onQueryCompleled uses it to route the reply.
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
import android.location.LocationManager;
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
import com.quavitia.apps.Tools;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.PostMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.framework.app.AppRuntime;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.model.plane.bean.AirlineCodeResult;
import com.quavitia.model.plane.bean.AirportCodeResult;
import com.quavitia.model.plane.bean.AlipayAccountResult;
import com.quavitia.model.plane.bean.CityCodeResult;
import com.quavitia.model.plane.bean.PlaneAirport;
import com.quavitia.model.plane.bean.PlaneContacts;
import com.quavitia.model.plane.bean.PlaneFlightStatus;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.model.plane.bean.PlaneUserInfo;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.controller.ModuleController;
import com.quavitia.plane2.eventbus.BaiDuLocaltionEvent;
import com.quavitia.plane2.module.thirdparty.BaiDuModule;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-search, sensor and location listener, so the callbacks below run on this
 * instance and share its fields directly.
 */
public class PlaneMainActModel extends KxActModel implements MKSearchListener, SensorEventListener, BDLocationListener {
    
    /**
     * Action tags for each request type; the same string is used to start, cancel, check with
     * isQuerying and route the reply in onQueryCompleled, so each must stay unique.
     */
    public static final String HttpPlaneAirport_QueryAction = "PlaneMainActModel.HttpPlaneAirport_QueryAction";
	public static final String HttpPlaneAirportHelpInfo_QueryAction = "PlaneMainActModel.HttpPlaneAirportHelpInfo_QueryAction";
    public static final String HttpPlaneFlightStatusWithDa_QueryAction = "PlaneMainActModel.HttpPlaneFlightStatusWithDa_QueryAction";
    public static final String HttpPlaneFlightStatusWithFn_QueryAction = "PlaneMainActModel.HttpPlaneFlightStatusWithFn_QueryAction";
	public static final String HttpPlaneLogout_QueryAction = "PlaneMainActModel.HttpPlaneLogout_QueryAction";
	public static final String HttpPlaneAirprotLineQueryAction = "PlaneMainActModel.HttpPlaneAirprotLineQueryAction";
	public static final String HttpPlaneAirprotQueryAction = "PlaneMainActModel.HttpPlaneAirprotQueryAction";
	public static final String HttpPlaneCityQueryAction = "PlaneMainActModel.HttpPlaneCityQueryAction";
	public static final String HttpPlaneApipayAccountQueryAction = "PlaneMainActModel.HttpPlaneApipayAccountQueryAction";
	public static final String HttpPlanePlanePassengerQueryAction = "PlaneMainActModel.HttpPlanePlanePassengerQueryAction";
	public static final String HttpPlanePlaneContactsQueryAction = "PlaneMainActModel.HttpPlanePlaneContactsQueryAction";
	public static final String httpPlaneZhiJiang_QueryAction = "PlaneMainActModel.httpPlaneZhiJiang_QueryAction";
	public static final String httpPlaneYHM_QueryAction = "PlaneMainActModel.httpPlaneYHM_QueryAction";
	
	/**
	 * Action and extra key of the broadcast sent from onGetAddrResult once a reverse geocode
	 * yields the current city.
	 */
	public static final String FindCityBroadcast = "PlaneMainActModel.FindCityBroadcast";
	public static final String FindCityName = "PlaneMainActModel.FindCityName";
	
    /**
     * Single receiver of flight-status, logout and activity results; every call site checks it for
     * null, so leaving it unset only drops those callbacks.
     */
    private PlaneMainActModelListener planeMainActModelListener;
    
	/**
	 * Map and search handles are created lazily in setHotelCity or onReceiveLocation and cleared
	 * again after any non-null address result in onGetAddrResult.
	 */
	private SensorManager sensorManager = null;
	private BMapManager bMapManager = null;
	private MKSearch mKSearch = null;
	private LocationClient bdLocationClient = null;
	/**
	 * Optional callbacks: shakeListener is asked on a strong accelerometer reading, nearbyListener
	 * is told when reverse geocoding finds the current city.
	 */
	private ShakeListener shakeListener;
	private NearbyListener nearbyListener;
	
	/**
	 * Calendar for the flight search; it is null until resetPlaneFlightDepartDate runs, which
	 * onCreate does before any date setter can be used.
	 */
	private Calendar planeFlightDepartCalendar;
	/**
	 * City found by location, with the character 市 removed (and 区 too when it comes from reverse
	 * geocoding); it is sent as the city parameter of the airport lookup.
	 */
	private String findCity = "";
    private Location findLocation;
    /**
     * Hotel-side state; hotelCityGeoPoint is filled only by a forward geocode result started from
     * setHotelCity.
     */
    private GeoPoint hotelCityGeoPoint;
	private String hotelCity = "北京";
	private String keyword = "";
	private Calendar hotelCheckInCalendar;
	private Calendar hotelCheckOutCalendar;
	
	/**
	 * Labels indexed by priceStart and priceEnd; index 0 and the last index act as open-ended
	 * bounds in getPriceString.
	 */
	private String[] filterPrices;
	private int priceStart = 0;
	private int priceEnd = 0;
	
	/**
	 * True once a shake was handled, which blocks further onShaked calls until resetShake or
	 * setCallShked(false) clears it.
	 */
	private boolean callShked = false;

    /**
     * Defaults used before onCreate; onCreate replaces them with the stored values under keys such
     * as FLIGHT_DEPART and STATUS_FN, falling back to these same strings.
     */
    private String planeFlightDepartCity = "北京";
    private String planeFlightArriveCity = "上海";
	private Calendar planeStatusDepartCalendar;
    private String planeStatusDepartCity = "北京";
    private String planeStatusArriveCity = "上海";
    private String planeStatusFn = "CA1501";
	/**
	 * planeAirport is the selected airport and is persisted as JSON under AIRPORT;
	 * planeFindAirport is the last airport returned for the located city.
	 */
	private PlaneAirport planeAirport = new PlaneAirport();
	private PlaneAirport planeFindAirport = null;
	/**
	 * Replaced as a whole by each successful flight-status reply whose data is a JSON array, so
	 * callers holding the old list keep a stale but unchanged copy.
	 */
	private ArrayList<PlaneFlightStatus> planeFlightStatuses;
	/**
	 * Used by the status city-code getters, which open and close it on every call.
	 */
	private PlaneCityDatabaseHelper planeCityDatabaseHelper;
	/**
	 * spe is only assigned when sp is non-null, and every persisting setter writes through it and
	 * commits at once.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor spe;
	/**
	 * Both filled from the activity reply: UMP from the ump field and acts from the act object;
	 * actType keeps the last key seen in that loop.
	 */
	private boolean UMP;
	private ArrayList<PlaneAct> acts = new ArrayList<PlaneAct>();
	private String actType;


	public PlaneMainActModel(KxApplication app) {
		super(app);
		// All persisted inputs share this one preferences file, so keys such as AIRPORT and
		// STATUS_FN must not clash with other values stored here.
		sp = app.getSharedPreferences("FLIGHT_STATUS_INPUT_DATA", Context.MODE_PRIVATE);
		if (null != sp) {
			spe = sp.edit();
		}
		
		priceStart = 0;
		// The status-city code lookups depend on this helper, so it is built before any setter or
		// request can use it.
		planeCityDatabaseHelper = new PlaneCityDatabaseHelper(app);
        planeFlightStatuses = new ArrayList<PlaneFlightStatus>();
	}
	
    public void setPlaneMainActModelListener(PlaneMainActModelListener planeMainActModelListener) {
		this.planeMainActModelListener = planeMainActModelListener;
	}
    
    /**
     * Sets the flight date to tomorrow at 00:00:00.000 on the calendar from
     * DateUtils.getEast8Calendar; clearing the time fields first makes the later day comparisons
     * and the date string independent of when the reset ran.
     */
    public void resetPlaneFlightDepartDate() {
		planeFlightDepartCalendar = DateUtils.getEast8Calendar();
		planeFlightDepartCalendar.set(Calendar.HOUR_OF_DAY, 0);
		planeFlightDepartCalendar.set(Calendar.MINUTE, 0);
		planeFlightDepartCalendar.set(Calendar.SECOND, 0);
		planeFlightDepartCalendar.set(Calendar.MILLISECOND, 0);
		
		planeFlightDepartCalendar.add(Calendar.DATE, 1);
	}
    
    /**
     * Same midnight-tomorrow rule as the flight date, kept separate so the status search can hold
     * a different day.
     */
    public void resetPlaneStatusDepartDate() {
    	planeStatusDepartCalendar = DateUtils.getEast8Calendar();
    	planeStatusDepartCalendar.set(Calendar.HOUR_OF_DAY, 0);
    	planeStatusDepartCalendar.set(Calendar.MINUTE, 0);
    	planeStatusDepartCalendar.set(Calendar.SECOND, 0);
    	planeStatusDepartCalendar.set(Calendar.MILLISECOND, 0);
    	
    	planeStatusDepartCalendar.add(Calendar.DATE, 1);
    }
	
	/**
	 * Takes a one-based month and subtracts 1 for Calendar; for example month 1 becomes Calendar
	 * month 0. Only year, month and day change, so the midnight time set by the reset is kept.
	 */
	public void setPlaneFlightDepartDate(int checkinYear, int checkinMonth, int checkinDay){
		planeFlightDepartCalendar.set(checkinYear, checkinMonth-1, checkinDay);
		notifyDataSetChanged();
	}
	
	public Calendar getPlaneFlightDepartCalendar(){
		return planeFlightDepartCalendar;
	}
	
	/**
	 * Same one-based month contract as setPlaneFlightDepartDate; requires
	 * resetPlaneStatusDepartDate to have run, because the calendar starts out null.
	 */
	public void setPlaneStatusDepartDate(int checkinYear, int checkinMonth, int checkinDay){
		planeStatusDepartCalendar.set(checkinYear, checkinMonth-1, checkinDay);
		notifyDataSetChanged();
	}
	
	public Calendar getPlaneStatusDepartCalendar(){
		return planeStatusDepartCalendar;
	}
	
	/**
	 * Copies the status date into a fresh calendar so the stored one is never changed; if no date
	 * is set yet, the current time is formatted instead. The yyyy-M-d pattern leaves month and day
	 * unpadded, so single-digit values print as one digit, and the result is sent as the date
	 * parameter.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getPlaneStatusDepartCalendarString() {
		Calendar cal = DateUtils.getEast8Calendar();
		if (null != planeStatusDepartCalendar) {
			cal.setTimeInMillis(planeStatusDepartCalendar.getTimeInMillis());
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		return sdf.format(cal.getTime());
	}

    public String getPlaneFlightDepartCity() {
        return planeFlightDepartCity;
    }

    /**
     * Stores the city, persists it under FLIGHT_DEPART with a synchronous commit, then notifies
     * observers; onCreate replays stored values through this same path.
     */
    public void setPlaneFlightDepartCity(String planeDepartCity) {
        this.planeFlightDepartCity = planeDepartCity;
        
        spe.putString("FLIGHT_DEPART", planeFlightDepartCity);
        spe.commit();
        
        notifyDataSetChanged();
    }

    public String getPlaneFlightArriveCity() {
        return planeFlightArriveCity;
    }

    public void setPlaneFlightArriveCity(String planeArriveCity) {
        this.planeFlightArriveCity = planeArriveCity;
        
        spe.putString("FLIGHT_ARRIVE", planeFlightArriveCity);
        spe.commit();
        
        notifyDataSetChanged();
    }
    
    public String getPlaneStatusDepartCity() {
    	return planeStatusDepartCity;
    }
    
    /**
     * Maps the status departure city name to a code through the city database; the result is sent
     * as the depart parameter of the date-based status query.
     */
    public String getPlaneStatusDepartCityCode() {
    	planeCityDatabaseHelper.open();
    	String code = planeCityDatabaseHelper.getCodeByName(getPlaneStatusDepartCity());
    	planeCityDatabaseHelper.close();
    	return code;
    }
    
    /**
     * Persists under STATUS_DEPART; the value feeds getPlaneStatusDepartCityCode at request time,
     * not at set time.
     */
    public void setPlaneStatusDepartCity(String planeDepartCity) {
    	this.planeStatusDepartCity = planeDepartCity;
    	
    	spe.putString("STATUS_DEPART", planeDepartCity);
    	spe.commit();
    	
    	notifyDataSetChanged();
    }
    
    public String getPlaneStatusArriveCity() {
    	return planeStatusArriveCity;
    }
    
    /**
     * Arrival counterpart of getPlaneStatusDepartCityCode, sent as the arrive parameter.
     */
    public String getPlaneStatusArriveCityCode() {
    	planeCityDatabaseHelper.open();
    	String code = planeCityDatabaseHelper.getCodeByName(getPlaneStatusArriveCity());
    	planeCityDatabaseHelper.close();
    	return code;
    }
    
    public void setPlaneStatusArriveCity(String planeArriveCity) {
    	this.planeStatusArriveCity = planeArriveCity;
    	
    	spe.putString("STATUS_ARRIVE", planeArriveCity);
    	spe.commit();
    	
    	notifyDataSetChanged();
    }
    
    public String getPlaneStatusFn() {
        return planeStatusFn;
    }
    
    /**
     * Flight number for the number-based status query, persisted under STATUS_FN.
     */
    public void setPlaneStatusFn(String planeStatusFn) {
        this.planeStatusFn = planeStatusFn;
        
        spe.putString("STATUS_FN", planeStatusFn);
        spe.commit();
        
        notifyDataSetChanged();
    }

	public PlaneAirport getPlaneAirport() {
		return planeAirport;
	}
	
	/**
	 * Persists the airport as JSON under AIRPORT, notifies, then checks the help-info cache for
	 * the new code and requests fresh help info only when that entry has expired.
	 */
	public void setPlaneAirport(PlaneAirport planeAirport) {
	    this.planeAirport = planeAirport;
	    
	    spe.putString("AIRPORT", this.planeAirport.getJSONObject().toString());
	    spe.commit();
	    
	    notifyDataSetChanged();
	    
		PlaneAirportInfoDatabaseHelper ahdh = PlaneAirportInfoDatabaseHelper.getInstance(app);
		ahdh.open();
		boolean isExpired = ahdh.isAirportHelpInfoExpired(planeAirport.getCode());
		ahdh.close();
		if (isExpired) {
		    httpPlaneAirportHelpInfo();
		}
	}
	
	/**
	 * Restores the airport saved by setPlaneAirport. An empty or missing value leaves the current
	 * airport unchanged. If the JSON cannot be parsed, the error is printed and a blank airport
	 * still replaces the current one.
	 */
	public void initAirport(){
		PlaneAirport planeAirport = new PlaneAirport();
		String string = sp.getString("AIRPORT", "");
		if (!TextUtils.isEmpty(string)) {
			JSONObject obj;
			try {
				obj = new JSONObject(string);
				planeAirport.setJSONObject(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 this.planeAirport = planeAirport;
			    
		    notifyDataSetChanged();
		    
			// Same expiry check as setPlaneAirport, so a restored airport also gets its help info
			// refreshed when stale.
			PlaneAirportInfoDatabaseHelper ahdh = PlaneAirportInfoDatabaseHelper.getInstance(app);
			ahdh.open();
			boolean isExpired = ahdh.isAirportHelpInfoExpired(planeAirport.getCode());
			ahdh.close();
			if (isExpired) {
			    httpPlaneAirportHelpInfo();
			}
		}
	}

	public PlaneAirport getPlaneFindAirport() {
		return planeFindAirport;
	}

	public Location getFindLocation() {
		return findLocation;
	}

	public ShakeListener getShakeListener() {
		return shakeListener;
	}

	public void setShakeListener(ShakeListener shakeListener) {
		this.shakeListener = shakeListener;
	}

	public NearbyListener getNearbyListener() {
		return nearbyListener;
	}

	public void setNearbyListener(NearbyListener nearbyListener) {
		this.nearbyListener = nearbyListener;
	}
	
	public Calendar getHotelCheckInCalendar() {
		return hotelCheckInCalendar;
	}

	public void setHotelCheckInCalendar(Calendar hotelCheckInCalendar) {
		this.hotelCheckInCalendar = hotelCheckInCalendar;
		
		notifyDataSetChanged();
	}

	public Calendar getHotelCheckOutCalendar() {
		return hotelCheckOutCalendar;
	}

	public void setHotelCheckOutCalendar(Calendar hotelCheckOutCalendar) {
		this.hotelCheckOutCalendar = hotelCheckOutCalendar;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Months are one-based here, but getHotelCheckDate returns Calendar's zero-based months, so a
	 * value read back must have 1 added before it is passed in again.
	 */
	public void setHotelCheckDate(int checkinYear, int checkinMonth, int checkinDay, int checkoutYear, int checkoutMonth, int checkoutDay){
		hotelCheckInCalendar.set(checkinYear, checkinMonth-1, checkinDay);
		hotelCheckOutCalendar.set(checkoutYear, checkoutMonth-1, checkoutDay);
		notifyDataSetChanged();
	}

	/**
	 * Returns six values in the order check-in year, month, day, then check-out year, month, day.
	 */
	public int[] getHotelCheckDate(){
		return new int[]{hotelCheckInCalendar.get(Calendar.YEAR), hotelCheckInCalendar.get(Calendar.MONTH), hotelCheckInCalendar.get(Calendar.DAY_OF_MONTH),
				hotelCheckOutCalendar.get(Calendar.YEAR), hotelCheckOutCalendar.get(Calendar.MONTH), hotelCheckOutCalendar.get(Calendar.DAY_OF_MONTH)};
	}

	public void resetFindCity() {
		findCity = "";
	}

	public String getFindCity() {
		return findCity;
	}
	
	public String getHotelCity() {
		return hotelCity;
	}

	/**
	 * Clears the keyword only when the city actually changes. The first call starts the map
	 * manager and creates the search object. geocode is asynchronous, and its result reaches
	 * onGetAddrResult as type 0, which sets hotelCityGeoPoint.
	 */
	public void setHotelCity(String hotelCity) {
		if (!this.hotelCity.equals(hotelCity)) {
			keyword = "";
		}
		this.hotelCity = hotelCity;
		if (null == mKSearch) {
			bMapManager = ((BaiDuModule) ModuleController.getModule(BaiDuModule.class)).bMapManager;
			bMapManager.start();
			mKSearch = new MKSearch();
			mKSearch.init(bMapManager, this);
		}

		mKSearch.geocode(this.hotelCity, this.hotelCity);
		notifyDataSetChanged();
	}
	
	public GeoPoint getHotelCityGeoPoint() {
		return hotelCityGeoPoint;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * Stores the keyword as given, null included, and notifies.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		if (null != this.keyword) {
		}
		notifyDataSetChanged();
	}

	public int getPriceStart() {
		return priceStart;
	}

	public int getPriceEnd() {
		return priceEnd;
	}
	
	/**
	 * Builds the price label from filterPrices. With 5 labels, range 0 to 4 returns label 4 alone.
	 * Range 0 to 2 gives label 2 with the 元以下 suffix, range 2 to 4 gives label 2 with 元以上, and
	 * range 1 to 3 gives labels 1 and 3 joined by a dash.
	 */
	public String getPriceString() {
		if (priceStart == 0 && priceEnd == (filterPrices.length-1)) {
			return filterPrices[priceEnd];
		} else {
			if (priceStart == 0) {
				return String.format("%s元以下", filterPrices[priceEnd]);
			} else if (priceEnd == (filterPrices.length-1)) {
				return String.format("%s元以上", filterPrices[priceStart]);
			} else {
				return String.format("%s-%s元", filterPrices[priceStart], filterPrices[priceEnd]);
			}
		}
	}

	/**
	 * Applies the range only when start is non-negative and end is a valid index, and only then
	 * notifies; out-of-range input leaves both bounds as they were.
	 */
	public void setPrices(int start, int end) {
		if (start >=0 && end < filterPrices.length) {
			priceStart = start;
			priceEnd = end;
			notifyDataSetChanged();
		}
	}

	public String[] getPrices() {
		return filterPrices;
	}

    public ArrayList<PlaneFlightStatus> getPlaneFlightStatuses() {
        return planeFlightStatuses;
    }

	/**
	 * Routes picker and login broadcasts to setters. Flags pick the target: 1 means the flight
	 * departure and 3 the status departure on the depart broadcast, 2 and 4 mean the arrival
	 * equivalents, and on the date broadcast 1 means the flight date and 2 the status date.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        if ("PlaneSelectCityActModel.SelectedDepartCityBroadcast".equals(action)) {
            String city = intent.getStringExtra("PlaneSelectCityActModel.SelectedCityName");
            int flag = intent.getIntExtra("PlaneSelectCityActModel.SelectedCityFlag", 0);

            if (!Tools.isEmpty(city)) {
                if (flag == 1) {
                    setPlaneFlightDepartCity(city);
                } else if (flag == 3) {
                    setPlaneStatusDepartCity(city);
                }
            }
        } else if ("PlaneSelectCityActModel.SelectedArraiveCityBroadcast".equals(action)) {
            String city = intent.getStringExtra("PlaneSelectCityActModel.SelectedCityName");
            int flag = intent.getIntExtra("PlaneSelectCityActModel.SelectedCityFlag", 0);

            if (!Tools.isEmpty(city)) {
                if (flag == 2) {
                    setPlaneFlightArriveCity(city);
                } else if (flag == 4) {
                    setPlaneStatusArriveCity(city);
                }
            }
        } else if ("PlaneSelectDateActModel.SelectDateBroadcast".equals(action)) {
            // The picker sends a zero-based month, and the +1 matches the setters' one-based
            // contract; for example sd[1]=11 becomes 12, which the setter turns back into Calendar
            // month 11.
            int[] sd = intent.getIntArrayExtra("PlaneSelectDateActModel.SelectedDate");
            int flag = intent.getIntExtra("PlaneSelectDateActModel.SelectedFlag", 0);

            if (null != sd && sd.length == 3) {
                if (flag == 1) {
                    setPlaneFlightDepartDate(sd[0], sd[1]+1, sd[2]);
                } else if (flag == 2) {
                    setPlaneStatusDepartDate(sd[0], sd[1]+1, sd[2]);
                }
            }
        } else if ("PlaneSelectAirportActModel.SelectedAirportBroadcast".equals(action)) {
            PlaneAirport airport = intent.getParcelableExtra("PlaneSelectAirportActModel.SelectedAirport");
            if (airport != null) {
                setPlaneAirport(airport);
            }
        } else if ("PlaneLoginActModel.LoginSuccessBroadcast".equals(action)) {
            String userInfo = intent.getStringExtra("PlaneLoginActModel.UserInfo");
            if (!Tools.isEmpty(userInfo)) {
                notifyDataSetChanged();
            }
        } else if ("PlaneLoginActModel.RegisterSuccessBroadcast".equals(action)) {
            String userInfo = intent.getStringExtra("PlaneLoginActModel.UserInfo");
            if (!Tools.isEmpty(userInfo)) {
                notifyDataSetChanged();
            }
        } else if ("PlaneUserCenterMoreActModel.PlaneLogoutBroadcast".equals(action)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Startup order: register for EventBus location events, let the base class attach the
     * activity, subscribe to the picker and login broadcasts, reset all dates, restore persisted
     * inputs, then reload the saved airport.
     */
    @Override
    public KxActModel onCreate(KxActivity act) {
        EventBus.getDefault().register(this);
        
        KxActModel model = super.onCreate(act);
		// this.act is read after super.onCreate, so the receiver is registered only when the base
		// class attached an activity.
		if (null != this.act) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("PlaneSelectCityActModel.SelectedDepartCityBroadcast");
            filter.addAction("PlaneSelectCityActModel.SelectedArraiveCityBroadcast");
            filter.addAction("PlaneSelectDateActModel.SelectDateBroadcast");
            filter.addAction("PlaneSelectAirportActModel.SelectedAirportBroadcast");
            filter.addAction("PlaneLoginActModel.LoginSuccessBroadcast");
            filter.addAction("PlaneLoginActModel.RegisterSuccessBroadcast");
            filter.addAction("PlaneUserCenterMoreActModel.PlaneLogoutBroadcast");
			this.act.registerReceiver(this, filter);
		}

		resetPlaneFlightDepartDate();
		resetPlaneStatusDepartDate();
		resetHotelCheckDate();
		
		// Keeps the stay length while moving the dates. Midnight tomorrow to midnight the day
		// after gives 86400000 ms, which divides to daySub 1.
		long sub = hotelCheckOutCalendar.getTimeInMillis() - hotelCheckInCalendar.getTimeInMillis();
		int daySub = (int)(sub / (24*60*60*1000));

		Calendar c = DateUtils.getEast8Calendar();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// If check-in falls before today's midnight, check-in moves to today and check-out to
		// today plus the saved stay length.
		if (hotelCheckInCalendar.getTimeInMillis() < c.getTimeInMillis()) {
			hotelCheckInCalendar = c;
			hotelCheckOutCalendar.setTimeInMillis(hotelCheckInCalendar.getTimeInMillis());
			hotelCheckOutCalendar.add(Calendar.DATE, daySub);
		}
		
		// Replays the stored cities and flight number through the setters, which write each value
		// back to preferences and notify once per call.
		if (null != sp) {
		    setPlaneFlightDepartCity(sp.getString("FLIGHT_DEPART", "北京"));
            setPlaneFlightArriveCity(sp.getString("FLIGHT_ARRIVE", "上海"));
            setPlaneStatusDepartCity(sp.getString("STATUS_DEPART", "北京"));
            setPlaneStatusArriveCity(sp.getString("STATUS_ARRIVE", "上海"));
            setPlaneStatusFn(sp.getString("STATUS_FN", "CA1501"));
            
            if (planeAirport == null) {
                planeAirport = new PlaneAirport();
            }
            JSONObject obj;
            try {
                obj = new JSONObject("");
                planeAirport.setJSONObject(obj);
                
                setPlaneAirport(planeAirport);
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
		
		//这里进行相关的数据初始化
		findCity = "";
		findLocation = null;
		initAirport();
		return model;
	}
	
	/**
	 * Unregisters the receiver only when the activity being destroyed is the one it was registered
	 * on. It then stops location and leaves EventBus so no more events arrive.
	 */
	@Override
	public void onDestroy(KxActivity act) {
		// 注销监听
		if (null != this.act && this.act == act) {
			this.act.unregisterReceiver(this);
		}
		stopFindLocation();
		EventBus.getDefault().unregister(this);
		super.onDestroy(act);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resetShake();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 停止传感器监听
		sensorManager.unregisterListener(this);
	}
	
	/**
	 * Check-in is set to midnight tomorrow and check-out to midnight the day after, a one-night
	 * stay.
	 */
	private void resetHotelCheckDate() {
		hotelCheckInCalendar = DateUtils.getEast8Calendar();
		hotelCheckInCalendar.set(Calendar.HOUR_OF_DAY, 0);
		hotelCheckInCalendar.set(Calendar.MINUTE, 0);
		hotelCheckInCalendar.set(Calendar.SECOND, 0);
		hotelCheckInCalendar.set(Calendar.MILLISECOND, 0);
		
		hotelCheckInCalendar.add(Calendar.DATE, 1);

		hotelCheckOutCalendar = DateUtils.getEast8Calendar();
		hotelCheckOutCalendar.set(Calendar.HOUR_OF_DAY, 0);
		hotelCheckOutCalendar.set(Calendar.MINUTE, 0);
		hotelCheckOutCalendar.set(Calendar.SECOND, 0);
		hotelCheckOutCalendar.set(Calendar.MILLISECOND, 0);
		
		hotelCheckOutCalendar.add(Calendar.DATE, 2);
	}

	/**
	 * Location is started through the shared map module; its result arrives here as a
	 * BaiDuLocaltionEvent on the main thread.
	 */
	public void startFindLocation() {
		((BaiDuModule) ModuleController.getModule(BaiDuModule.class)).startFindLocation();
	}

	/**
	 * Stops the location client only if it exists and is running; the field is then cleared so a
	 * later call does nothing.
	 */
	public void stopFindLocation() {
		if (null != bdLocationClient && bdLocationClient.isStarted()) {
			bdLocationClient.stop();
		}
		bdLocationClient = null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Adds the absolute accelerations on the three axes and compares them with 40 minus three
	 * times the accuracy. For example accuracy 3 gives a threshold of 31, and readings of 20, 8
	 * and 5 sum to 33 and count as a shake.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float[] values = event.values;
			if ((Math.abs(values[0]) + Math.abs(values[1]) + Math.abs(values[2])) >= (40 - event.accuracy*3)) {
				// onShaked's return value becomes callShked, so a listener that returns false
				// keeps receiving shakes and one that returns true stops them until a reset.
				if (null != shakeListener && !callShked) {
					callShked = shakeListener.onShaked();
				}
			}
		}	
	}
	
	/**
	 * Takes the city from the runtime client info, removes 市 and asks the server for that city's
	 * airport.
	 */
	public void onEventMainThread(BaiDuLocaltionEvent event) {
        findCity = AppRuntime.clientInfo.local.city;
        findCity = findCity.replaceAll("市", "");
        httpPlaneAirport();
	}

	/**
	 * Handles both geocode kinds: type 0 is a forward lookup from setHotelCity and stores the
	 * point; type 1 is a reverse lookup from onReceiveLocation.
	 */
	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
		if (null != result) {
			// 0: geocode result, 1: reverse geocode result
			if (result.type == 0) {
				hotelCityGeoPoint = result.geoPt;
			} else if (result.type == 1) {
				Log.i("onGetAddrResult", "addr: " + result.addressComponents.city);
				// 市 and 区 are removed from the city name; the hotel city adopts it only when
				// empty. The city is then broadcast and an airport lookup is started.
				findCity = result.addressComponents.city;
				findCity = findCity.replaceAll("市", "");
				findCity = findCity.replaceAll("区", "");
				if (hotelCity.length() <= 0) {
					hotelCity = findCity;
				}
				if (null != nearbyListener) {
					nearbyListener.onFindMyLocation();
				}

				notifyDataSetChanged();
				Intent intent = new Intent(FindCityBroadcast);
				intent.putExtra(FindCityName, findCity);
        		app.sendBroadcast(intent);		
        		
        		httpPlaneAirport();
			}

			// Any non-null result tears down the search and stops the map manager, so each lookup
			// gets a fresh pair; a null result leaves them running.
			if (null != mKSearch) {
				mKSearch.destory();
			}
			mKSearch = null;

			if (null != bMapManager) {
				bMapManager.stop();
			}
			bMapManager = null;
		}
	}
	
	/**
	 * Clears the shake latch and registers this listener for the default accelerometer; it needs
	 * an attached activity to reach the sensor service.
	 */
	public void resetShake() {
		callShked = false;
		if (null != act) {
			if (null == sensorManager) {
				sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
			}
			
	        // 添加监听器
	        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Passing false re-arms detection through resetShake; passing true only sets the latch.
	 */
	public void setCallShked(boolean callShked) {
		this.callShked = callShked;
		if (!this.callShked) {
			resetShake();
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

	/**
	 * Stops the location client once a fix arrives, keeps it as a GPS-provider Location, then
	 * starts a reverse geocode whose result comes back in onGetAddrResult as type 1.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (null != location) {
			stopFindLocation();
		}
		if (null == location) {
			return;
		}
		
		Log.i("onReceiveLocation", "Loc: "+location.getLatitude()+":"+location.getLongitude());
		
		findLocation = new Location(LocationManager.GPS_PROVIDER);
		findLocation.setLatitude(location.getLatitude());
		findLocation.setLongitude(location.getLongitude());
		bMapManager = ((BaiDuModule) ModuleController.getModule(BaiDuModule.class)).bMapManager;
		bMapManager.start();
		mKSearch = new MKSearch();
		mKSearch.init(bMapManager, this);
		// GeoPoint takes integer microdegrees, so a latitude of 39.9 becomes 39900000 and a
		// longitude of 116.4 becomes 116400000.
		mKSearch.reverseGeocode(new GeoPoint((int) (findLocation.getLatitude() * 1E6), (int) (findLocation.getLongitude() * 1E6)));
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}

	/**
	 * Reply dispatcher: each branch matches the request's action tag, and "10000" is the API code
	 * treated as success by the branches that check a code.
	 */
	@Override
    protected void onQueryCompleled(QueryResult queryResult) {
        super.onQueryCompleled(queryResult);
        
        if (HttpPlaneAirport_QueryAction.equals(queryResult.getQuery().getAction())) {
            String code = queryResult.getApiCode();
            if ("10000".equals(code)) {
                // Builds the found airport from data and stamps it with the located city. It
                // replaces the current selection only when no airport is selected or its name is
                // empty. A copy goes through setPlaneAirport, so the two fields do not share an
                // object and the help-info check still runs.
                PlaneAirport airport = null;
                Object object = queryResult.getObjectWithJsonKey("data");
                if (object != null && object instanceof JSONObject) {
                    JSONObject obj = (JSONObject) object;
                    if (obj != null) {
                        airport = new PlaneAirport();
                        airport.setJSONObject(obj);
                        airport.setCity(getFindCity());
                    }
                }
                planeFindAirport = airport;
                if (planeFindAirport != null && (planeAirport == null || Tools.isEmpty(planeAirport.getName()))) {
                	if (planeAirport == null) {
                		planeAirport = new PlaneAirport();
                	}
                	PlaneAirport pa = new PlaneAirport();
                	pa.setJSONObject(planeFindAirport.getJSONObject());
                    setPlaneAirport(pa);
                }
                notifyDataSetChanged();
            }
        } else if (HttpPlaneAirportHelpInfo_QueryAction.equals(queryResult.getQuery().getAction())) {
            String code = queryResult.getApiCode();
            if ("10000".equals(code)) {
            	// Caches the raw reply under the code of the airport selected at the time the
            	// reply arrives.
            	PlaneAirportInfoDatabaseHelper ahdh = PlaneAirportInfoDatabaseHelper.getInstance(app);
            	ahdh.open();
            	ahdh.updateAirportHelpInfo(getPlaneAirport().getCode(), queryResult.getResultString());
            	ahdh.close();
            	notifyDataSetChanged();
            }
        } else if (HttpPlaneFlightStatusWithDa_QueryAction.equals(queryResult.getQuery().getAction())) {
            String code = queryResult.getApiCode();
            if ("10000".equals(code)) {
                // The list is replaced only when data is a JSON array; otherwise the previous list
                // is kept and still passed to the success callback.
                Object object = queryResult.getObjectWithJsonKey("data");
                if (object != null && object instanceof JSONArray) {
                    JSONArray arr = (JSONArray) object;
                    
                    ArrayList<PlaneFlightStatus> tmp = null;
                    tmp = new ArrayList<PlaneFlightStatus>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        tmp.add(new PlaneFlightStatus(obj));
                    }
                    planeFlightStatuses = tmp;
                }
                notifyDataSetChanged();
                if (planeMainActModelListener != null) {
                    planeMainActModelListener.onPlaneFlightStatusUpdatedWithDa(getPlaneFlightStatuses());
                }
            } else {
                if (planeMainActModelListener != null) {
                    planeMainActModelListener.onPlaneFlightStatusUpdatedWithDaError();
                }
            }
        } else if (HttpPlaneFlightStatusWithFn_QueryAction.equals(queryResult.getQuery().getAction())) {
            String code = queryResult.getApiCode();
            if ("10000".equals(code)) {
                // Same handling as the date-based branch, but results go to the flight-number
                // callbacks.
                Object object = queryResult.getObjectWithJsonKey("data");
                if (object != null && object instanceof JSONArray) {
                    JSONArray arr = (JSONArray) object;

                    ArrayList<PlaneFlightStatus> tmp = null;
                    tmp = new ArrayList<PlaneFlightStatus>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        tmp.add(new PlaneFlightStatus(obj));
                    }
                    planeFlightStatuses = tmp;
                }
                notifyDataSetChanged();
                if (planeMainActModelListener != null) {
                    planeMainActModelListener.onPlaneFlightStatusUpdatedWithFn(getPlaneFlightStatuses());
                }
            } else {
                if (planeMainActModelListener != null) {
                    planeMainActModelListener.onPlaneFlightStatusUpdatedWithFnError();
                }
            }
        } else if (HttpPlaneLogout_QueryAction.equals(queryResult.getQuery().getAction())) {
            String code = queryResult.getApiCode();
            if ("10000".equals(code)) {
                // On success the stored user info is cleared and the listener gets an empty
                // message. On failure the message is read from the data:msg path and passed with
                // the code. Both paths notify.
                PlaneLoginActModel.clearPlaneUserInfo(app);
                if (planeMainActModelListener != null) {
                    planeMainActModelListener.onPlaneLogoutComplement("", code);
                }
            } else {
                String msg = (String) queryResult.getObjectWithJsonKey("data:msg");
                if (planeMainActModelListener != null) {
                    planeMainActModelListener.onPlaneLogoutComplement(msg, code);
                }
            }
            notifyDataSetChanged();
        } else if (HttpPlaneAirprotLineQueryAction.equals(queryResult.getQuery().getAction())) {
        	// The three base-data branches write the parsed reply into their local databases
        	// without checking the API code.
        	AirlineCodeResult acresult = new AirlineCodeResult(queryResult);
        
        	PlaneAirlinesDatabaseHelper adh = PlaneAirlinesDatabaseHelper.getInstance(act, app.getDbPath());
        	adh.open();
        	adh.updateDataByAirlineCodeResult(acresult);
        	adh.close();
        } else if (HttpPlaneAirprotQueryAction.equals(queryResult.getQuery().getAction())) {
        	AirportCodeResult ccresult = new AirportCodeResult(queryResult);
        	PlaneAirportsDatabaseHelper adh = PlaneAirportsDatabaseHelper.getInstance(app);
        	adh.open();
        	adh.updateDataByAirportCodeResult(ccresult);
        	adh.close();
        } else if (HttpPlaneCityQueryAction.equals(queryResult.getQuery().getAction())) {
        	CityCodeResult ccresult = new CityCodeResult(queryResult);
        	PlaneCityDatabaseHelper cdh = new PlaneCityDatabaseHelper(app);
        	cdh.open();
        	cdh.updateDataByCityCodeResult(ccresult);
        	cdh.close();
        } else if (HttpPlaneApipayAccountQueryAction.equals(queryResult.getQuery().getAction())) {
        	// Stores the access token in a static field on Tools. The account's token and name are
        	// copied into the user info only when it has no token yet. Passenger (card type 0) and
        	// contact records are built from the account details.
        	AlipayAccountResult alipayAccountResult = new AlipayAccountResult(queryResult);
        	if (alipayAccountResult != null) {
        		Tools.AlipayUserInfos_accessToken = alipayAccountResult.getAccessToken();
        		
        		String token = alipayAccountResult.getToken();
				String mName = alipayAccountResult.getUname();
        		PlaneUserInfo userInfo = PlaneLoginActModel.getPlaneUserInfo(app);
        		if (Tools.isEmpty(userInfo.getToken()) && !Tools.isEmpty(token) && !Tools.isEmpty(mName)) {
        			userInfo.setToken(token);
        			userInfo.setAlipayUser(true);
        			userInfo.setUname(mName);
        			notifyDataSetChanged();
        		}
        		
        		PlanePassenger passenger = null;
        		if (!Tools.isEmpty(alipayAccountResult.getName()) && !Tools.isEmpty(alipayAccountResult.getCardNumber())) {
        			passenger = new PlanePassenger();
        			passenger.setName(alipayAccountResult.getName());
        			passenger.setCardnum(alipayAccountResult.getCardNumber());
        			passenger.setCardtype(0);
        		}
        		PlaneContacts contacts = null;
        		if (!Tools.isEmpty(alipayAccountResult.getName()) && !Tools.isEmpty(alipayAccountResult.getMobile())) {
        			contacts = new PlaneContacts();
        			contacts.setName(alipayAccountResult.getName());
        			contacts.setPhonenum(alipayAccountResult.getMobile());
        		}
    			// Both records and a token are required, so if name, card number or mobile is
    			// missing nothing is uploaded.
    			httpPullPassengerAndContacts(passenger, contacts, userInfo.getToken());
    			
        	}
        } else if (httpPlaneZhiJiang_QueryAction.equals(queryResult.getQuery().getAction())) {
			String code = queryResult.getApiCode();
			if ("10000".equals(code)) {
				// ump is read as a string and parsed, so any value other than true (case ignored)
				// gives false. The act object's keys become activity entries, with each key used
				// as its name.
				UMP = Boolean.parseBoolean((String) queryResult.getObjectWithJsonKey("ump"));
				Object object = queryResult.getObjectWithJsonKey("act");
				if (object != null && object instanceof JSONObject) {
					JSONObject actObj = (JSONObject) object;
					Iterator<String> iterator = actObj.keys();
					// acts is cleared only when act is a JSON object, so a reply without it keeps
					// the previous entries.
					acts.clear();
					while (iterator.hasNext()) {
						actType = (String) iterator.next();
						JSONObject actObjChild = actObj.optJSONObject(actType);
						if (actObjChild != null) {
							PlaneAct planeAct = new PlaneAct();
							planeAct.setTitle(actObjChild.optString("title"));
							planeAct.setNotice(actObjChild.optString("notice"));
							planeAct.setTask(actObjChild.optString("task"));
							planeAct.setName(actType);
							acts.add(planeAct);
						}
					}
				}
			}
			notifyDataSetChanged();
			
			// The listener is told for every code, failures included, with the raw result.
			if (planeMainActModelListener != null) {
			    planeMainActModelListener.onQueryZhiJiangCompleled(code, queryResult);
			}
        }
    }

    public ArrayList<PlaneAct> getActs() {
		return acts;
	}

	public void setActs(ArrayList<PlaneAct> acts) {
		this.acts = acts;
	}

	/**
	 * Date-based flight status query. It sends the city codes looked up from the status cities,
	 * plus the formatted status date; the token is added only when user info exists.
	 */
	public void httpPlaneFlightStatusWithDa() {
        if (!isQuerying(HttpPlaneFlightStatusWithDa_QueryAction)) {
            GetMethod get = new GetMethod();
            get.setAction(HttpPlaneFlightStatusWithDa_QueryAction);
            get.setUrl(getFullUrl("getflightstatuswithda"));
            
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appname", getAPPNAME());
            params.put("deviceid", getDEVICEID());
            PlaneUserInfo userInfo = PlaneLoginActModel.getPlaneUserInfo(app);
            if (userInfo != null) {
                params.put("token", userInfo.getToken());
            }
            params.put("depart", getPlaneStatusDepartCityCode());
            params.put("arrive", getPlaneStatusArriveCityCode());
            params.put("date", getPlaneStatusDepartCalendarString());
            
            get.setParams(params);
            startQuery(get);
        }
    }
	
	public void cancelHttpPlaneFlightStatusWithDa() {
        if (isQuerying(HttpPlaneFlightStatusWithDa_QueryAction)) {
            cancelQuery(HttpPlaneFlightStatusWithDa_QueryAction);
        }
    }
	
	/**
	 * Flight-number status query: it sends the stored flight number and the same formatted status
	 * date.
	 */
	public void httpPlaneFlightStatusWithFn() {
	    if (!isQuerying(HttpPlaneFlightStatusWithFn_QueryAction)) {
	        GetMethod get = new GetMethod();
	        get.setAction(HttpPlaneFlightStatusWithFn_QueryAction);
	        get.setUrl(getFullUrl("getflightstatuswithfn"));

	        HashMap<String, String> params = new HashMap<String, String>();
	        params.put("appname", getAPPNAME());
	        params.put("deviceid", getDEVICEID());
	        PlaneUserInfo userInfo = PlaneLoginActModel.getPlaneUserInfo(app);
	        if (userInfo != null) {
	            params.put("token", userInfo.getToken());
	        }
	        params.put("fn", getPlaneStatusFn());
	        params.put("date", getPlaneStatusDepartCalendarString());
	        
	        get.setParams(params);
	        startQuery(get);
	    }
	}

	public void cancelHttpPlaneFlightStatusWithFn() {
	    if (isQuerying(HttpPlaneFlightStatusWithFn_QueryAction)) {
	        cancelQuery(HttpPlaneFlightStatusWithFn_QueryAction);
	    }
	}
	
	/**
	 * Asks for the airport of the located city, so findCity should be set first; onEventMainThread
	 * and onGetAddrResult call it after setting it.
	 */
	public void httpPlaneAirport() {
        if (!isQuerying(HttpPlaneAirport_QueryAction)) {
            GetMethod get = new GetMethod();
            get.setAction(HttpPlaneAirport_QueryAction);
            get.setUrl(getFullUrl("getairportwithcity"));
            
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appname", getAPPNAME());
            params.put("deviceid", getDEVICEID());
            PlaneUserInfo userInfo = PlaneLoginActModel.getPlaneUserInfo(app);
            if (userInfo != null) {
                params.put("token", userInfo.getToken());
            }
            params.put("city", getFindCity());
            
            get.setParams(params);
            startQuery(get);
        }
    }
	
	public void cancelHttpPlaneAirport() {
        if (isQuerying(HttpPlaneAirport_QueryAction)) {
            cancelQuery(HttpPlaneAirport_QueryAction);
        }
    }
	
	/**
	 * Requests help info for the selected airport's code; the reply is cached by onQueryCompleled.
	 */
	public void httpPlaneAirportHelpInfo() {
        if (!isQuerying(HttpPlaneAirportHelpInfo_QueryAction)) {
            GetMethod get = new GetMethod();
            get.setAction(HttpPlaneAirportHelpInfo_QueryAction);
            get.setUrl(getFullUrl("getAirplaneInfo"));
            
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appname", getAPPNAME());
            params.put("deviceid", getDEVICEID());
            PlaneUserInfo userInfo = PlaneLoginActModel.getPlaneUserInfo(app);
            if (userInfo != null) {
                params.put("token", userInfo.getToken());
            }
            params.put("code", getPlaneAirport().getCode());
            
            get.setParams(params);
            startQuery(get);
        }
    }
	
	public void cancelHttpPlaneAirportHelpInfo() {
        if (isQuerying(HttpPlaneAirportHelpInfo_QueryAction)) {
            cancelQuery(HttpPlaneAirportHelpInfo_QueryAction);
        }
    }
	
	/**
	 * Sends appname and deviceid as key-value parameters and a content JSON holding deviceid in
	 * the body; a successful reply clears the stored user.
	 */
	public void httpPlaneLogout() {
        if (!isQuerying(HttpPlaneLogout_QueryAction)) {
            PostMethod get = new PostMethod();
            get.setAction(HttpPlaneLogout_QueryAction);
            get.setUrl(getFullUrl("usercenterlogout"));
            
            HashMap<String, String> kvparams = new HashMap<String, String>();
            kvparams.put("appname", getAPPNAME());
            kvparams.put("deviceid", getDEVICEID());
            get.setKeyValueParams(kvparams);
            
            HashMap<String, String> params = new HashMap<String, String>();
            JSONObject obj = new JSONObject();
            try {
                obj.put("deviceid", getDEVICEID());
                PlaneUserInfo userInfo = PlaneLoginActModel.getPlaneUserInfo(app);
                if (userInfo != null) {
                    params.put("token", userInfo.getToken());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("content", obj.toString());
            
            get.setParams(params);
            
            startQuery(get);
        }
    }
	
	public void cancelHttpPlaneLogout() {
        if (isQuerying(HttpPlaneLogout_QueryAction)) {
            cancelQuery(HttpPlaneLogout_QueryAction);
        }
    }
	
	/**
	 * Sends the app id and auth code held in static fields on Tools; the reply is handled by the
	 * account branch of onQueryCompleled.
	 */
	public void httpAliPayAccountInfo(){
        if (!isQuerying(HttpPlaneApipayAccountQueryAction)) {
        	GetMethod get = new GetMethod();
        	get.setAction(HttpPlaneApipayAccountQueryAction);
        	get.setUrl(getFullUrl("getAlipayAccountInfo"));
        	
        	HashMap<String, String> params = new HashMap<String, String>();
        	params.put("appname", getAPPNAME());
        	params.put("deviceid", getDEVICEID());
        	params.put("appid", Tools.AlipayUserInfos_appId);
        	params.put("authcode", Tools.AlipayUserInfos_authCode);
        	
        	get.setParams(params);
        	
        	startQuery(get);
        }
	}
	
	/**
	 * Starts two independent POSTs with type add, one uploading the passenger and one the contact.
	 * Each is skipped if its own action is still in progress.
	 */
	private void httpPullPassengerAndContacts(PlanePassenger passenger, PlaneContacts contacts, String token){
		if (passenger == null || contacts == null || Tools.isEmpty(token)) {
			return;
		}
		
        if (!isQuerying(HttpPlanePlanePassengerQueryAction)) {
        	PostMethod postPassenger = new PostMethod();
        	postPassenger.setAction(HttpPlanePlanePassengerQueryAction);
        	postPassenger.setUrl(getFullUrl("passengeroperation"));

        	HashMap<String, String> paramsPasseger = new HashMap<String, String>();
        	paramsPasseger.put("appname", getAPPNAME());
        	paramsPasseger.put("deviceid", getDEVICEID());
        	paramsPasseger.put("token", token);
        	paramsPasseger.put("type", "add");
        	postPassenger.setKeyValueParams(paramsPasseger);

        	HashMap<String, String> paramsContentPassenger = new HashMap<String, String>();
        	paramsContentPassenger.put("content", passenger.getJSONObject().toString());
        	postPassenger.setParams(paramsContentPassenger);

        	startQuery(postPassenger);
        }
        
        if (!isQuerying(HttpPlanePlaneContactsQueryAction)) {
        	PostMethod postContacts = new PostMethod();
        	postContacts.setAction(HttpPlanePlaneContactsQueryAction);
        	postContacts.setUrl(getFullUrl("contactsoperation"));

        	HashMap<String, String> paramsContacts = new HashMap<String, String>();
        	paramsContacts.put("appname", getAPPNAME());
        	paramsContacts.put("deviceid", getDEVICEID());
        	paramsContacts.put("token", token);
        	paramsContacts.put("type", "add");
        	postContacts.setKeyValueParams(paramsContacts);

        	HashMap<String, String> paramsContentContacts = new HashMap<String, String>();
        	paramsContentContacts.put("content", contacts.getJSONObject().toString());
        	postContacts.setParams(paramsContentContacts);

        	startQuery(postContacts);
        }
	}
	
	/**
	 * Runs the three base-data checks one after another on a new thread, so the database reads
	 * stay off the caller's thread.
	 */
	public void httpAllUseBaseDatabase(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				queryAirlineBaseData();
				queryAirportBaseData();
				queryCityBaseData();
			}
		}).start();
	}
	/**
	 * Reads the local airline data version and sends it as v. Like the airport and city methods,
	 * it does nothing without an attached activity.
	 */
	private void queryAirlineBaseData(){
		 if (null != act) {
			 PlaneAirlinesDatabaseHelper adh = PlaneAirlinesDatabaseHelper.getInstance(act, app.getDbPath());
			 adh.open();
			 String version = String.valueOf(adh.getDataVersion());
			 adh.close();
			 
			 if (!isQuerying(PlaneMainActModel.HttpPlaneAirprotLineQueryAction)) {
		        	GetMethod get = new GetMethod();
		        	get.setAction(PlaneMainActModel.HttpPlaneAirprotLineQueryAction);
		        	get.setUrl(getFullUrl("getairlineactercode"));
		        	
		        	HashMap<String, String> params = new HashMap<String, String>();
		        	params.put("appname", getAPPNAME());
		        	params.put("deviceid", getDEVICEID());
		        	params.put("v", version);
		        	
		        	get.setParams(params);
		        	
		        	startQuery(get);
		     }
		 }
	}
	
	/**
	 * Airport counterpart of queryAirlineBaseData, using its own database helper and action tag.
	 */
	private void queryAirportBaseData(){
		 if (null != act) {
			 PlaneAirportsDatabaseHelper adh = PlaneAirportsDatabaseHelper.getInstance(app);
			 adh.open();
			 String version = String.valueOf(adh.getDataVersion());
			 adh.close();
			 
			 if (!isQuerying(PlaneMainActModel.HttpPlaneAirprotQueryAction)) {
		        	GetMethod get = new GetMethod();
		        	get.setAction(PlaneMainActModel.HttpPlaneAirprotQueryAction);
		        	get.setUrl(getFullUrl("getairportthreeactercode"));
		        	
		        	HashMap<String, String> params = new HashMap<String, String>();
		        	params.put("appname", getAPPNAME());
		        	params.put("deviceid", getDEVICEID());
		        	params.put("v", version);
		        	
		        	get.setParams(params);
		        	
		        	startQuery(get);
		     }
		 }
	}
	
	/**
	 * City counterpart; it builds a fresh helper rather than using the planeCityDatabaseHelper
	 * field.
	 */
	private void queryCityBaseData(){
		 if (null != act) {
			 PlaneCityDatabaseHelper cdh = new PlaneCityDatabaseHelper(app);
			 cdh.open();
			 String version = String.valueOf(cdh.getDataVersion());
			 cdh.close();
			 
			 if (!isQuerying(PlaneMainActModel.HttpPlaneCityQueryAction)) {
		        	GetMethod get = new GetMethod();
		        	get.setAction(PlaneMainActModel.HttpPlaneCityQueryAction);
		        	get.setUrl(getFullUrl("getcitythreeactercode"));
		        	
		        	HashMap<String, String> params = new HashMap<String, String>();
		        	params.put("appname", getAPPNAME());
		        	params.put("deviceid", getDEVICEID());
		        	params.put("v", version);
		        	
		        	get.setParams(params);
		        	
		        	startQuery(get);
		     }
		 }
	}

	/**
	 * Requires the current order from MainApplication and sends its id; without an order no
	 * request is made.
	 */
	public void httpPlaneZhiJiang() {
        if (!isQuerying(httpPlaneZhiJiang_QueryAction)) {
        	PlaneOrder order = ((MainApplication) app).getOrder();
			if (order != null) {
				GetMethod get = new GetMethod();
				get.setAction(httpPlaneZhiJiang_QueryAction);
				get.setUrl(getFullUrl("GetActivity"));

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("appname", getAPPNAME());
				params.put("deviceid", getDEVICEID());
				params.put("orderid", order.getOrderid());
				PlaneUserInfo userInfo = PlaneLoginActModel.getPlaneUserInfo(app);
				if (userInfo != null) {
					params.put("token", userInfo.getToken());
				}
				get.setParams(params);

				startQuery(get);
			}
		}
	}
	
	/**
	 * 摇一摇监听
	 */
	public interface ShakeListener {
		/**
		 * 摇一摇
		 * 
		 * @return 是否处理摇一摇, true 表示处理, false 表示不处理
		 */
		public boolean onShaked();
	}

	/**
	 * 查找附近监听
	 */
	public interface NearbyListener {
		/**
		 * 周边查找, 定位完成
		 */
		public void onFindMyLocation();
	}

	/**
	 * Callbacks for results that need more than a redraw: status lists with separate success and
	 * error calls for each query kind, logout outcome, and the activity query result.
	 */
	public static interface PlaneMainActModelListener {
    
        public void onQueryZhiJiangCompleled(String code, QueryResult queryResult);
        
        /**
         * errMsg is empty on success and holds the server message otherwise; errCode is the API
         * code.
         */
        public void onPlaneLogoutComplement(String errMsg, String errCode);
        
        /**
         * Receives the same list object now held by getPlaneFlightStatuses.
         */
        public void onPlaneFlightStatusUpdatedWithDa(ArrayList<PlaneFlightStatus> al);
        
        public void onPlaneFlightStatusUpdatedWithDaError();
        
        public void onPlaneFlightStatusUpdatedWithFn(ArrayList<PlaneFlightStatus> al);
        
        public void onPlaneFlightStatusUpdatedWithFnError();
    }
    
}
