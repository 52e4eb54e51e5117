/*
 * Keeps the list of flights the user follows, refreshed from the server by loadFollowedFlights.
 * The list is rebuilt on a background thread when the response arrives. FlightStatusDetailModel
 * finds this model through KxApplication and asks isFollowed to set its own followed flag.
 * unfollowFlight sends an unfollow request under its own action key, separate from the detail
 * model's.
 */
package com.quavitia.model.plane;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.model.plane.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowedFlightListModel extends KxActModel {

	/**
	 * The response thread swaps in a whole new list instead of filling this one, and volatile
	 * makes that new reference visible to other threads.
	 */
	private volatile ArrayList<FlightStatus> flights = new ArrayList<FlightStatus>();
	
	public ArrayList<FlightStatus> getFlights() {
		return flights;
	}

	public FollowedFlightListModel(KxApplication app) {
		super(app);
	}

	/**
	 * Membership uses FlightStatus equality, not identity. A null argument gives false.
	 */
	public boolean isFollowed(FlightStatus flightStatus) {
		return flightStatus != null ? flights.contains(flightStatus) : false;
	}

	public void loadFollowedFlights() {
		// The list is cleared before the pending check, so the list is empty until a response
		// replaces it, even when a request is already under way.
		flights.clear();
		if (!hasQuery("PlaneFollowedFlightListActModel.HttpPlaneFollowedFlightList_QueryAction")) {
			QueryInfoImpl simpleQueryInfo = new QueryInfoImpl();
			simpleQueryInfo
					.setAction("PlaneFollowedFlightListActModel.HttpPlaneFollowedFlightList_QueryAction");
			simpleQueryInfo.setUrl(buildUrlPrefix("getfollowflightlist"));

			HashMap<String, String> pm = new HashMap<String, String>();
			pm.put("appname", getAppName());
			pm.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if (userInfo != null) {
				pm.put("token", userInfo.getToken());
			}
			simpleQueryInfo.setParams(pm);

			addQuery(simpleQueryInfo);
		}
	}

	public void cancelFollowedFlights() {
		if (hasQuery("PlaneFollowedFlightListActModel.HttpPlaneFollowedFlightList_QueryAction")) {
			removeQuery("PlaneFollowedFlightListActModel.HttpPlaneFollowedFlightList_QueryAction");
		}
	}

	@Override
	protected void onQueryResult(final QueryResponse response) {
		super.onQueryResult(response);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if ("PlaneFollowedFlightListActModel.HttpPlaneFollowedFlightList_QueryAction"
						.equals(response.getParser().getAction())) {
					String apiCode = response.getApiCode();
					// On any code other than "10000", or when data is not an array, the list stays
					// as cleared. The activity is notified either way.
					if ("10000".equals(apiCode)) {
						ArrayList<FlightStatus> flightStatuses = new ArrayList<FlightStatus>();
						Object data = response.getByPath("data");
						if (data != null && data instanceof JSONArray) {
							JSONObject jsonObject;
							JSONArray jsonArray = (JSONArray) data;
							for (int i = 0; i < jsonArray.length(); ++i) {
								jsonObject = jsonArray.optJSONObject(i);
								FlightStatus flightStatus = new FlightStatus(jsonObject);
								// Every entry from this endpoint is marked as followed and loaded,
								// since the server returns only followed flights.
								flightStatus.followed = true;
								flightStatus.loaded = true;
								flightStatuses.add(flightStatus);
							}
							flights = flightStatuses;
						}
					}
					notifyActivityAttached();
				}
			}
		}).start();
		
	}

	/**
	 * Has its own action key, so its pending check does not interact with
	 * FlightStatusDetailModel's unfollow request to the same endpoint.
	 */
	public void unfollowFlight(String sid) {
		if (!hasQuery("PlaneFollowedFlightListActModel.HttpPlaneFlightStatusUnFollow_QueryAction")) {
			QueryInfoImpl simpleQueryInfo = new QueryInfoImpl();
			simpleQueryInfo
					.setAction("PlaneFollowedFlightListActModel.HttpPlaneFlightStatusUnFollow_QueryAction");
			simpleQueryInfo.setUrl(buildUrlPrefix("unfollowflight"));

			HashMap<String, String> pm = new HashMap<String, String>();
			pm.put("appname", getAppName());
			pm.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if (userInfo != null) {
				pm.put("token", userInfo.getToken());
			}
			pm.put("sid", sid);
			simpleQueryInfo.setParams(pm);
			addQuery(simpleQueryInfo);
		}
	}
}
