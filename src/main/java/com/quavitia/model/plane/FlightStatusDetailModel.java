/*
 * Fetches, follows and unfollows one flight through server queries, each keyed by a fixed action
 * string that the base class's hasQuery/addQuery/removeQuery use to keep at most one pending
 * request per kind. The sid field links the calls: setSid or a successful follow response fills
 * it, and the detail and unfollow requests send it. Every response is handled on a new background
 * thread that updates the shared flightStatus. A successful detail load takes its followed flag
 * from a live FollowedFlightListModel. A successful follow or unfollow broadcasts the updated
 * flight for FollowedFlightStatusModel, and a failure shows a toast on the attached activity.
 */
package com.quavitia.model.plane;

import android.content.Intent;
import android.widget.Toast;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.model.plane.bean.FlightStatus;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightStatusDetailModel extends KxActModel {

	/**
	 * Read and replaced by callers and written by the response thread. It is null until
	 * setFlightStatus is called or a detail or unfollow response creates it. followFlight does
	 * nothing while it is null.
	 */
	private FlightStatus flightStatus;

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * Sent unchanged as the "sid" parameter, so an empty value goes out as an empty string. A
	 * successful follow overwrites it and a successful unfollow clears only the flight's copy.
	 */
	private String sid = "";
	public FlightStatusDetailModel(KxApplication app) {
		super(app);
	}

	public FlightStatus getFlightStatus() {
		return flightStatus;
	}

	public void setFlightStatus(FlightStatus flightStatus) {
		this.flightStatus = flightStatus;
	}

	/**
	 * Does nothing while a detail query is still pending, so repeated calls send one request. The
	 * current sid is read when the request is built, so setSid has to be called before this.
	 */
	public void loadFollowDetail() {
		if (!hasQuery("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusDetail_QueryAction")) {
			QueryInfoImpl simpleQueryInfo = new QueryInfoImpl();
			simpleQueryInfo
					.setAction("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusDetail_QueryAction");
			simpleQueryInfo.setUrl(buildUrlPrefix("getfollowflightdetail"));

			HashMap<String, String> pm = new HashMap<String, String>();
			pm.put("appname", getAppName());
			pm.put("deviceid", getDefaultChannel());
			// The token is added only when a saved user exists; without one the request carries
			// only appname, deviceid and sid.
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if (userInfo != null) {
				pm.put("token", userInfo.getToken());
			}
			pm.put("sid", sid);
			simpleQueryInfo.setParams(pm);
			addQuery(simpleQueryInfo);
		}
	}

	public void cancelFollowDetail() {
		if (hasQuery("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusDetail_QueryAction")) {
			removeQuery("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusDetail_QueryAction");
		}
	}

	/**
	 * Unlike the detail and unfollow requests, this one identifies the flight by route, date and
	 * flight number instead of sid, because the sid only comes back in the follow response.
	 */
	public void followFlight() {
		if (flightStatus != null && !hasQuery("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusFollow_QueryAction")) {
			QueryInfoImpl simpleQueryInfo = new QueryInfoImpl();
			simpleQueryInfo
					.setAction("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusFollow_QueryAction");
			simpleQueryInfo.setUrl(buildUrlPrefix("followflight"));

			HashMap<String, String> pm = new HashMap<String, String>();
			pm.put("appname", getAppName());
			pm.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if (userInfo != null) {
				pm.put("token", userInfo.getToken());
			}
			pm.put("depart", flightStatus.depart);
			pm.put("arrive", flightStatus.arrive);
			pm.put("date", flightStatus.date);
			pm.put("fn", flightStatus.flightNumber);
			simpleQueryInfo.setParams(pm);
			addQuery(simpleQueryInfo);
		}
	}

	public void cancelFollow() {
		if (hasQuery("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusFollow_QueryAction")) {
			removeQuery("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusFollow_QueryAction");
		}
	}

	/**
	 * Uses whatever sid is current: the one passed to setSid, or the one stored by the last
	 * successful follow.
	 */
	public void unfollowFlight() {
		if (!hasQuery("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusUnFollow_QueryAction")) {
			QueryInfoImpl simpleQueryInfo = new QueryInfoImpl();
			simpleQueryInfo
					.setAction("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusUnFollow_QueryAction");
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

	public void cancelUnfollow() {
		if (hasQuery("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusUnFollow_QueryAction")) {
			removeQuery("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusUnFollow_QueryAction");
		}
	}

	@Override
	protected void onQueryResult(final QueryResponse response) {
		super.onQueryResult(response);
		// The caller returns at once and the response is parsed on a fresh thread; anything
		// touching the UI from here has to go through the activity's handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if ("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusDetail_QueryAction".equals(response
						.getParser().getAction())) {
					String apiCode = response.getApiCode();
					// Only "10000" counts as success. Any other code leaves flightStatus as it was
					// and does not notify the activity.
					if ("10000".equals(apiCode)) {
						Object data = response.getByPath("data");
						if (data != null && data instanceof JSONArray) {
							JSONObject jsonObject;
							JSONArray jsonArray = (JSONArray) data;
							// Only the first array element is used. An empty or missing array
							// leaves flightStatus unchanged, but the activity is still notified.
							if (jsonArray.length() > 0) {
								jsonObject = jsonArray.optJSONObject(0);
								// The existing object is reused when there is one, so references
								// already handed out through getFlightStatus see the parsed
								// values.
								if (flightStatus == null) {
									flightStatus = new FlightStatus();
								}
								flightStatus.parseJson(jsonObject);
								flightStatus.loaded = true;
								// the followed state comes from the followed flight list model, if one exists
								ArrayList<KxActModel> fl = KxApplication
										.getActModelsByClass(FollowedFlightListModel.class);
								// Takes the first registered list model and decides through its
								// isFollowed, which relies on FlightStatus equality. With no such
								// model, followed keeps the value parseJson left.
								if (fl.size() > 0) {
									FollowedFlightListModel followedFlightListModel = (FollowedFlightListModel) fl
											.get(0);
									flightStatus.followed = followedFlightListModel
											.isFollowed(flightStatus);
								}
							}
						}
						notifyActivityAttached();
					}
				} else if ("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusFollow_QueryAction".equals(response
						.getParser().getAction())) {
					String apiCode = response.getApiCode();
					if ("10000".equals(apiCode)) {
						flightStatus.followed = true;
						// The new sid is stored on both the model and the flight, so a later
						// unfollowFlight or a broadcast receiver sees it.
						sid = (String) response
								.getByPath("data:sid");
						flightStatus.sid = sid;
            // The whole updated flight travels as an extra. FollowedFlightStatusModel finds its
            // own entry by equality and copies only sid and followed from it.
            Intent intent = new Intent(
                "PlaneFlightStatusDetailActModel.FollowedFlightStatusBroadcast");
            intent.putExtra("PlaneFlightStatusDetailActModel.FlightStatus", getFlightStatus());
            app.sendBroadcast(intent);
						notifyActivityAttached();
					} else if (activity != null) {
						Object data = response.getByPath("data:msg");
						if (data != null && data instanceof String) {
							final String msg = (String) data;
							activity.getHandler().post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, msg.length() > 0 ? msg : "关注失败", Toast.LENGTH_SHORT).show();
								}
							});

						} else {
							activity.getHandler().post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, "关注失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} else if ("PlaneFlightStatusDetailActModel.HttpPlaneFlightStatusUnFollow_QueryAction".equals(response
						.getParser().getAction())) {
					String apiCode = response.getApiCode();
					if ("10000".equals(apiCode)) {
						// A null flightStatus is replaced by a blank one, so the unfollow
						// broadcast always carries an object.
						if (flightStatus == null) {
							flightStatus = new FlightStatus();
						}
						flightStatus.followed = false;
						flightStatus.sid = "";
            Intent intent = new Intent(
                "PlaneFlightStatusDetailActModel.UnFollowedFlightStatusBroadcast");
            intent.putExtra("PlaneFlightStatusDetailActModel.FlightStatus", getFlightStatus());
            app.sendBroadcast(intent);
						notifyActivityAttached();
					} else if (activity != null) {
						Object data = response.getByPath("data:msg");
						if (data != null && data instanceof String) {
							final String msg = (String) data;
							activity.getHandler().post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, msg.length() > 0 ? msg : "取消关注失败", Toast.LENGTH_SHORT).show();
								}
							});

						} else {
							activity.getHandler().post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, "取消关注失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Directory of the push texts saved per followed flight (files "stno_<sid>"): the
	 * application's image directory, which the followed-flight list scans as well.
	 */
	public static String getCacheDir() {
		return MainApplication.getInstance().getImagePath();
	}
}
