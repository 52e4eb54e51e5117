/*
 * Holds the state of a cheap-flight search between two cities: the chosen cities, the fetched
 * flight list, its sort order and an error message. It tells the attached activity to refresh
 * after each change. City picks arrive as broadcasts, which set a city and call searchFlights;
 * that clears the list and queues one query. onQueryResult parses the reply on a worker thread,
 * then on the main thread swaps in the new list, sorts it by time and sets the error text.
 * Broadcasts are received only while an activity is attached.
 */
package com.quavitia.model.plane;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.model.plane.bean.FlightSegment;
import com.quavitia.model.plane.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaneCheapFlightsModel extends KxActModel {

	private String departCity = "北京";
	private String arriveCity = "不限";
	/**
	 * True only when the last successful result left a non-empty list while hasFilter was false;
	 * attachActivity resets it.
	 */
	private boolean hasCheapFlights = false;// 有特价机票
	private boolean hasFilter = false;
	/**
	 * Goes back to 0 on each new search; every successful result ends in sortByTimeAsc, so it
	 * reads 3 once results arrive.
	 */
	private int sortType = 0;// 0. 默认、1. 价格升序、2. 价格降序、3. 时间升序、4. 时间降序
	private String errorMsg;

	private ArrayList<FlightSegment> flights = new ArrayList<FlightSegment>();

	public PlaneCheapFlightsModel(KxApplication app) {
		super(app);
		errorMsg = "";
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getDepartCity() {
		return departCity;
	}

	public void setDepartCity(String departCity) {
		this.departCity = departCity;
		notifyActivityAttached();
	}

	public String getArriveCity() {
		return arriveCity;
	}

	public void setArriveCity(String arriveCity) {
		this.arriveCity = arriveCity;
		notifyActivityAttached();
	}

	public void setCities(String fromCity, String toCity) {
		this.departCity = fromCity;
		this.arriveCity = toCity;
		notifyActivityAttached();
	}

	public ArrayList<FlightSegment> getFlights() {
		return flights;
	}

	public int getSortType() {
		return sortType;
	}

	public void clearError() {
		errorMsg = "";
	}

	/**
	 * Sorts flights in place, so a list already obtained from getFlights shows the new order; with
	 * fares 300 and 500 the compare gives 300 - 500 = -200, so the 300 fare comes first.
	 */
	public void sortByFareAsc() {
		Collections.sort(flights, new Comparator<FlightSegment>() {
			@Override
			public int compare(FlightSegment lhs, FlightSegment rhs) {
				return compareFlights(lhs, rhs);
			}

			public int compareFlights(FlightSegment l1, FlightSegment l2) {
				return l1.getPrice() - l2.getPrice();
			}
		});
		sortType = 1;
		notifyActivityAttached();
	}

	public void sortByFareDesc() {
		Collections.sort(flights, new Comparator<FlightSegment>() {
			@Override
			public int compare(FlightSegment lhs, FlightSegment rhs) {
				return compareFlights(lhs, rhs);
			}

			public int compareFlights(FlightSegment l1, FlightSegment l2) {
				return l2.getPrice() - l1.getPrice();
			}
		});
		sortType = 2;
		notifyActivityAttached();
	}

	public void sortByTimeAsc() {
		Collections.sort(flights, new Comparator<FlightSegment>() {
			@Override
			public int compare(FlightSegment lhs, FlightSegment rhs) {
				return compareFlights(lhs, rhs);
			}

			public int compareFlights(FlightSegment l1, FlightSegment l2) {
				// Times 1000 and 2000 give -1, so the earlier flight comes first; equal times give
				// 0 and keep their relative order.
				return l1.getTimeMillis() < l2.getTimeMillis() ? -1 : (l1.getTimeMillis() > l2.getTimeMillis() ? 1 : 0);
			}
		});
		sortType = 3;
		notifyActivityAttached();
	}

	public void sortByTimeDesc() {
		Collections.sort(flights, new Comparator<FlightSegment>() {
			@Override
			public int compare(FlightSegment lhs, FlightSegment rhs) {
				return compareFlights(lhs, rhs);
			}

			public int compareFlights(FlightSegment l1, FlightSegment l2) {
				// Same comparison with the signs swapped: times 1000 and 2000 give 1, so the later
				// flight comes first.
				return l1.getTimeMillis() < l2.getTimeMillis() ? 1 : (l1.getTimeMillis() > l2.getTimeMillis() ? -1 : 0);
			}
		});
		sortType = 4;
		notifyActivityAttached();
	}

	@Override
	public KxActModel attachActivity(KxActivity activity) {
		KxActModel model = super.attachActivity(activity);
		// Registers only when super left an activity set, which is also the only case where
		// detachActivity unregisters.
		if (this.activity != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("PlaneSelectCityActModel.SelectedDepartCityBroadcast");
			filter.addAction("PlaneSelectCityActModel.SelectedArraiveCityBroadcast");
			this.activity.registerReceiver(this, filter);
		}
		hasCheapFlights = false;
		hasFilter = false;
		return model;
	}

	@Override
	public void detachActivity(KxActivity activity) {
		// Unregisters only for the activity that is attached, so a stale detach call from another
		// activity leaves the receiver in place.
		if (this.activity != null && this.activity == activity) {
			activity.unregisterReceiver(this);
		}
		super.detachActivity(activity);
	}

	@Override
	protected void onQueryResult(final QueryResponse response) {
		super.onQueryResult(response);
		// A new thread per response does the parsing and airport lookups; the list and state are
		// updated and notifyActivityAttached is called on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A thread starts for every response, but only the cheap-flight action does any
				// work; any other response ends the thread at once.
				if ("PlaneDisActModel.HttpPlaneDis_QueryAction".equals(response.getParser().getAction())) {
					if ("10000".equals(response.getApiCode())) {
						final ArrayList<FlightSegment> flightSegments = new ArrayList<FlightSegment>();
						Object dataObject = response.getByPath("data");
						// If data is missing or not an array, the old list stays, but the flags
						// are still recomputed and the list is re-sorted on the main thread.
						final boolean isArray = dataObject != null && dataObject instanceof JSONArray;
						if (isArray) {
							JSONArray flightsJson = (JSONArray) dataObject;
							// The airport database stays open for the whole loop; each segment
							// stores the city names looked up for its origin and destination
							// airports.
							AirportDatabase db = AirportDatabase.getInstance(app);
							db.open();
							for (int i = 0; i < flightsJson.length(); i++) {
								JSONObject obj = flightsJson.optJSONObject(i);
								FlightSegment segment = new FlightSegment(obj);
								segment.setCarrier(db.getAirportCity(segment.getOrigin()));
								segment.setCabin(db.getAirportCity(segment.getDestination()));
								flightSegments.add(segment);
							}
							db.close();
						}
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (isArray) {
									// The field is replaced rather than refilled, so a list
									// reference taken earlier from getFlights keeps the old
									// contents.
									flights = flightSegments;
								}
								hasCheapFlights = flights.size() > 0 && !hasFilter;
								errorMsg = "";
								sortByTimeAsc();
								notifyActivityAttached();
							}
						});
					} else {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Any api code other than "10000" keeps the current list and sets
								// a message built from the two city names.
								errorMsg = String.format("没有找到%s-%s的特价航班，请重新选择城市", getDepartCity(), getArriveCity());
								notifyActivityAttached();
							}
						});
					}
				}
			}
		}).start();
	}

	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String action = intent.getAction();
		if ("PlaneSelectCityActModel.SelectedDepartCityBroadcast".equals(action)
				|| "PlaneSelectCityActModel.SelectedArraiveCityBroadcast".equals(action)) {
			String cityName = intent.getStringExtra("PlaneSelectCityActModel.SelectedCityName");
			// Flag 5 sets the departure city and flag 6 the arrival city, each starting a new
			// search; other flags and empty city names are ignored.
			int inputCode = intent.getIntExtra("PlaneSelectCityActModel.SelectedCityFlag", 0);
			if (StringUtils.isEmpty(cityName)) {
				return;
			} else if (inputCode == 5) {
				setDepartCity(cityName);
				searchFlights();
			} else if (inputCode == 6) {
				setArriveCity(cityName);
				searchFlights();
			}
			return;
		}
	}

	public void searchFlights() {
		errorMsg = "";
		// If either city still equals its placeholder text, only the error is cleared and no
		// search runs.
		if (getDepartCity().equals("出发地") || getArriveCity().equals("目的地")) {
			return;
		}
		hasFilter = false;
		// The list is emptied and the activity notified before querying, so an empty list shows
		// while loading; this runs even when a query is already pending, in which case that
		// query's result refills the list.
		flights.clear();
		sortType = 0;
		notifyActivityAttached();
		if (!hasQuery("PlaneDisActModel.HttpPlaneDis_QueryAction")) {
			QueryInfoImpl qi = new QueryInfoImpl();
			qi.setAction("PlaneDisActModel.HttpPlaneDis_QueryAction");
			qi.setUrl(buildUrlPrefix("getcheapflights"));

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if (userInfo != null) {
				params.put("token", userInfo.getToken());
			}

			CityDatabase2 db = new CityDatabase2(app);
			db.open();
			// Both city names go through the city database to the codes sent as depart and arrive.
			String depCode = db.findCodeByCity(getDepartCity());
			String arrCode = db.findCodeByCity(getArriveCity());
			db.close();
			params.put("depart", depCode);
			params.put("arrive", arrCode);
			qi.setParams(params);
			addQuery(qi);
		}
	}

	public void cancelSearch() {
		// Removes only a pending search; the list, sort type and error message stay as they were.
		if (hasQuery("PlaneDisActModel.HttpPlaneDis_QueryAction")) {
			removeQuery("PlaneDisActModel.HttpPlaneDis_QueryAction");
		}
	}
}
