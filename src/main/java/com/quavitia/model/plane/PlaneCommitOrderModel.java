/*
 * Drives the order-filling step of a flight booking: it holds the chosen flight, passengers,
 * contact and invoice address, runs a price check and submits the order. checkFlightPrice and
 * commitOrder each queue one server query and tell the OrderListener it started. onQueryResult
 * stores the returned JSON sections, code and message, then posts to handler, which passes them to
 * the listener. Passenger and contact lists are cached on the application object and re-queried
 * when update broadcasts arrive. attachActivity must run first, because it creates the lists and
 * JSON objects that the getters read.
 */
package com.quavitia.model.plane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.model.plane.bean.PostAddress;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class PlaneCommitOrderModel extends KxActModel {

	/**
	 * The start callbacks run synchronously inside checkFlightPrice and commitOrder; the result
	 * callbacks arrive later through handler.
	 */
	public interface OrderListener {
		public abstract void onPriceCheckStart();

		public abstract void onPriceResult(String status, String msg);

		public abstract void onOrderStart();

		public abstract void onOrderResult(String status, QueryResponse response, String msg);
	}

	private OrderListener listener;

	/**
	 * Keeps a single listener, replaced on each call; with null, every callback is skipped.
	 */
	public void setDownloadListener(OrderListener listener) {
		this.listener = listener;
	}

	private SharedPreferences prefs;
	private ArrayList<PlanePassenger> passengers;
	private Contact contact;
	private PostAddress invoice;
	private PlaneFlightInfo searchQuery;
	/**
	 * These sections are null until attachActivity sets them to empty objects, and the getters
	 * below call opt methods on them without null checks.
	 */
	private JSONObject priceJson;
	private JSONObject insuranceJson;
	private JSONObject otaJson;
	private JSONObject expressJson;
	private JSONObject flightJson;
	private JSONObject staticDataJson;

	private String commitResultCode, resultCode;

	private PlaneTicketInfo flight;

	public JSONObject getFlightJson() {
		return flightJson;
	}

	public JSONObject getPriceJson() {
		return priceJson;
	}

	public JSONObject getStaticDataJson() {
		return staticDataJson;
	}

	/**
	 * Empty before any check and reset to "" when a new check starts, so isPriceOk is false while
	 * a check is pending.
	 */
	private String priceCode = "";

	public boolean isPriceOk() {
		return "50001".equals(priceCode) || "10000".equals(priceCode);
	}

	public PlaneFlightInfo getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(PlaneFlightInfo query) {
		this.searchQuery = query;
	}

	public PlaneTicketInfo getFlight() {
		return flight;
	}

	/**
	 * Each flight getter returns "" when no flight is set and otherwise reads the PlaneTicketInfo
	 * field as it is named.
	 */
	public String getFlightCode() {
		return flight == null ? "" : flight.otaCode;
	}

	public String getCabinCode() {
		return flight == null ? "" : flight.server;
	}

	public String getDepartTime() {
		return flight == null ? "" : flight.serverTelTime;
	}

	public String getArriveTime() {
		return flight == null ? "" : flight.emergencyTel;
	}

	public String getDepartAirport() {
		return flight == null ? "" : flight.dmCode;
	}

	public String getArriveAirport() {
		return flight == null ? "" : flight.siteNo;
	}

	public String getMode() {
		// otaJson is never null after attach, because a price result replaces it only with a
		// JSONObject.
		return otaJson.optString("mode");
	}

	public String getInsuranceId() {
		return insuranceJson.optString("id");
	}

	public String getInsuranceName() {
		return insuranceJson.optString("name");
	}

	public String getAirlineName() {
		return flight == null ? "" : flight.pdCode;
	}

	public void setFlight(PlaneTicketInfo flight) {
		this.flight = flight;
	}

	private final int MSG_PRICE_RESULT = 0;
	private final int MSG_ORDER_RESULT = 1;

	// Delivers query results to the listener on the handler's thread
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PRICE_RESULT:
				if (listener != null) {
					listener.onPriceResult(priceCode, priceMsg);
				}
				break;
			case MSG_ORDER_RESULT:
				if (listener != null) {
					listener.onOrderResult(commitResultCode, (QueryResponse) msg.obj, commitMsg);
				}
				break;
			default:
				break;
			}
		}
	};

	public PlaneCommitOrderModel(KxApplication app) {
		super(app);
		prefs = app.getSharedPreferences("PlaneCommitOrderActModel", Context.MODE_PRIVATE);
	}

	public boolean isSaveOrderInfo() {
		// Defaults to true when the flag has never been stored.
		return prefs.getBoolean("isSaveOrderInfo", true);
	}

	public void setSaveOrderInfo(boolean isSave) {
		prefs.edit().putBoolean("isSaveOrderInfo", isSave).commit();
	}

	public ArrayList<PlanePassenger> getPassengersCache() {
		return ((MainApplication) app).getPassengers();
	}

	public ArrayList<Contact> getContactsCache() {
		return ((MainApplication) app).getContacts();
	}

	public ArrayList<PlanePassenger> getPassengers() {
		return passengers;
	}

	/**
	 * Null input leaves the list untouched. A passenger with an insurance count above 0 gets
	 * package type 1 plus the insurance id, name and amount copied from the current insurance JSON
	 * (amount 20 when absent); every other passenger gets type 2.
	 */
	public void setPassengers(ArrayList<PlanePassenger> passengers) {
		if (passengers != null) {
			this.passengers = passengers;

			for (PlanePassenger passenger : this.passengers) {
				if (passenger.getInsuranceCount() > 0) {
					passenger.setInsuranceId(getInsuranceId());
					passenger.setInsuranceName(getInsuranceName());
					passenger.setInsuranceAmount(getInsuranceAmount());
					passenger.setPackageType(1);
				} else {
					passenger.setPackageType(2);
				}
			}
		}
	}

	public void removePassenger(PlanePassenger passenger) {
		if (passenger != null) {
			// Removal relies on PlanePassenger equality; the list must exist, which attachActivity
			// ensures.
			passengers.remove(passenger);
			notifyActivityAttached();
		}

	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public PostAddress getInvoice() {
		return invoice;
	}

	public void setInvoice(PostAddress invoice) {
		this.invoice = invoice;
	}

	/**
	 * Cache [A,B,C] with passengers [A] gives true; cache [A] with passengers [A,B] gives false;
	 * the same members in any order give false.
	 */
	public boolean hasPassengerChanges() {
		ArrayList<PlanePassenger> ps = getPassengersCache();
		if (ps.containsAll(passengers) && passengers.containsAll(ps)) {

		} else if (ps.size() > passengers.size()) {
			return true;
		}
		return false;
	}

	/**
	 * Cache [B] with contact A gives true, and so does cache [A,B] with contact A; cache [A] with
	 * contact A, or an empty cache, gives false.
	 */
	public boolean hasContactChanges() {
		ArrayList<Contact> cs = getContactsCache();
		if (cs.size() > 0 && !cs.contains(contact)) {
			return true;
		} else if (cs.contains(contact) && cs.size() > 1) {
			return true;
		}
		return false;
	}

	public int getInsuranceType() {
		// Without a price check, or when the key is absent, the defaults apply: type -1, amount
		// 20, limit "0", express prices 10 and 20.
		return insuranceJson.optInt("type", -1);
	}

	public int getInsuranceAmount() {
		return insuranceJson.optInt("amount", 20);
	}

	public String getInsuranceLimit() {
		return insuranceJson.optString("limit", "0");
	}

	public boolean isHtpEnabled() {
		return expressJson.optInt("htp", 0) == 1;
	}

	public String getPostcodePrefix() {
		return otaJson.optString("postcodefrefix");
	}

	public boolean isExpressEnabled() {
		return expressJson.optInt("type", 0) == 1;
	}

	public int getExpressPriceLow() {
		return expressJson.optInt("price0", 10);
	}

	public int getExpressPriceHigh() {
		return expressJson.optInt("price1", 20);
	}

	public int getAdultPrice() {
		// The price getters return 0 until a successful check supplies the key.
		return priceJson.optInt("adultprice", 0);
	}

	public int getAdultNoPackagePrice() {
		return priceJson.optInt("adultnopackageprice", 0);
	}

	public int getAdultAirportFee() {
		return priceJson.optInt("adultairportfee", 0);
	}

	public int getAdultFuelTax() {
		return priceJson.optInt("adultfueltax", 0);
	}

	public int getChildPrice() {
		return priceJson.optInt("childprice", 0);
	}

	public int getChildNoPackagePrice() {
		return priceJson.optInt("childnopackageprice", 0);
	}

	public int getChildFuelTax() {
		return priceJson.optInt("childfueltax", 0);
	}

	private String sessionId;
	private String priceMsg;
	protected String commitMsg;

	public String getSessionId() {
		return sessionId;
	}

	public String getPriceMsg() {
		return priceMsg;
	}

	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		// Each update broadcast triggers a fresh server query for the matching cached list.
		if ("PlaneInfosActModel.UpdatePassengerBroadcast".equals(action)) {
			queryPassengers();
		} else if ("PlaneInfosActModel.UpdateContactsBroadcast".equals(action)) {
			queryContacts();
		}
	};

	@Override
	public KxActModel attachActivity(KxActivity activity) {
		KxActModel model = super.attachActivity(activity);
		IntentFilter filter = new IntentFilter();
		filter.addAction("PlaneInfosActModel.UpdatePassengerBroadcast");
		filter.addAction("PlaneInfosActModel.UpdateContactsBroadcast");
		// Registers on the activity passed in, whether or not super set this.activity;
		// detachActivity unregisters only when they match.
		activity.registerReceiver(this, filter);
		// Every attach discards all order state, so anything set before attaching is lost.
		passengers = new ArrayList<PlanePassenger>();
		contact = new Contact();
		invoice = new PostAddress();
		flightJson = new JSONObject();
		otaJson = new JSONObject();
		expressJson = new JSONObject();
		insuranceJson = new JSONObject();
		priceJson = new JSONObject();
		staticDataJson = new JSONObject();
		sessionId = "";
		priceMsg = "";

		return model;
	}

	@Override
	public void detachActivity(KxActivity activity) {
		if (this.activity != null && this.activity == activity) {
			activity.unregisterReceiver(this);
		}
		super.detachActivity(activity);
	}

	public void saveCommitOrder() {
		PlaneOrder order = ((MainApplication) app).getSearchParams();
		if (order != null) {
			// Saves nothing when the application has no order; otherwise the order's submit JSON
			// is stored for restoreCommitOrder.
			prefs.edit().putString("CommitOrderInfo", order.toSubmitJson().toString()).commit();
		}
	}

	public void restoreCommitOrder() {
		String json = prefs.getString("CommitOrderInfo", "");
		try {
			// An empty stored string, whether the default or written by clearCommitOrderInfo,
			// makes JSONObject throw; the exception is caught and no state changes.
			JSONObject object = new JSONObject(json);
			PlaneOrder order = ((MainApplication) app).getSearchParams();
			if (order == null) {
				order = new PlaneOrder();
			}
			order.parseOrder(object);
			((MainApplication) app).setSearchParams(order);
			// Refills the existing passenger list instead of replacing it, so references from
			// getPassengers stay valid.
			passengers.clear();
			passengers.addAll(order.getPassengers());
			contact = order.getContacts();
			if (contact == null) {
				contact = new Contact();
			}
			invoice = order.getReceiver();
			if (invoice == null) {
				invoice = new PostAddress();
			}
			((MainApplication) app).resetSearchParams();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getOrderMsg() {
		return commitMsg;
	}

	protected void onQueryResult(com.quavitia.core.query.QueryResponse response) {
		super.onQueryResult(response);
		if ("PlaneCommitOrderActModel.HttpPlanePassenger_QueryAction".equals(response.getParser().getAction())) {
			resultCode = response.getApiCode();
			// "10000" with an array replaces the application's cache with the parsed list, and
			// "10001" empties it; any other code leaves the cache that queryPassengers already
			// cleared.
			if ("10000".equals(resultCode)) {
				ArrayList<PlanePassenger> passengers = new ArrayList<PlanePassenger>();

				Object dataObject = response.getByPath("data");
				if (dataObject != null && dataObject instanceof JSONArray) {
					JSONArray ps = (JSONArray) dataObject;
					for (int i = 0; i < ps.length(); i++) {
						JSONObject passengerJson = ps.optJSONObject(i);
						PlanePassenger passenger = new PlanePassenger(passengerJson);
						passengers.add(passenger);
					}
					((MainApplication) app).setPassengers(passengers, true);
				}
			} else if ("10001".equals(resultCode)) {
				((MainApplication) app).getPassengers().clear();
			}
			notifyActivityAttached();
		} else if ("PlaneCommitOrderActModel.HttpPlaneContacts_QueryAction".equals(response.getParser().getAction())) {
			resultCode = response.getApiCode();
			// Same handling as for passengers: "10000" with an array replaces the contacts cache,
			// and "10001" empties it.
			if ("10000".equals(resultCode)) {
				ArrayList<Contact> contacts = new ArrayList<Contact>();

				Object dataObject = response.getByPath("data");
				if (dataObject != null && dataObject instanceof JSONArray) {
					JSONArray cs = (JSONArray) dataObject;
					for (int i = 0; i < cs.length(); i++) {
						JSONObject contactJson = cs.optJSONObject(i);
						Contact contact = new Contact(contactJson);
						contacts.add(contact);
					}
					((MainApplication) app).setContacts(contacts, true);
				}
			} else if ("10001".equals(resultCode)) {
				((MainApplication) app).getContacts().clear();
			}
			notifyActivityAttached();
		} else if ("PlaneCommitOrderActModel.HttpPlaneCheckFlightPrice_QueryAction".equals(response.getParser().getAction())) {
			resultCode = response.getApiCode();
			// Tracked for every price-check result; the label is "collect_checkprice1", since 1 is
			// appended as text.
			AnalystManager.trackPage("jipiao.bookflight.fillorder", "collect_checkprice" + 1);
			// On "50001" or "10000", each section replaces the stored one only when it is present
			// with the expected type; otherwise the earlier value is kept.
			if ("50001".equals(resultCode) || "10000".equals(resultCode)) {
				Object obj = response.getByPath("data:sessid");
				if (obj != null && obj instanceof String) {
					sessionId = (String) obj;
				}

				obj = response.getByPath("data:flight");
				if (obj != null && obj instanceof JSONObject) {
					flightJson = (JSONObject) obj;
				}

				obj = response.getByPath("data:ota");
				if (obj != null && obj instanceof JSONObject) {
					otaJson = (JSONObject) obj;
					expressJson = otaJson.optJSONObject("expressinfo");
					// A missing expressinfo or insurance object becomes an empty one, so their
					// getters fall back to defaults instead of failing.
					if (expressJson == null) {
						expressJson = new JSONObject();
					}
					insuranceJson = otaJson.optJSONObject("insurance");
					if (insuranceJson == null) {
						insuranceJson = new JSONObject();
					}
				}

				obj = response.getByPath("data:price");
				if (obj != null && obj instanceof JSONObject) {
					priceJson = (JSONObject) obj;
				}

				obj = response.getByPath("data:staticdata");
				if (obj != null && obj instanceof JSONObject) {
					staticDataJson = (JSONObject) obj;
				}
			}
			// Stored for every code, so isPriceOk reflects this result; priceMsg changes only when
			// data:msg is a string, otherwise it keeps its earlier text.
			priceCode = resultCode;
			Object obj = response.getByPath("data:msg");
			if (obj != null && obj instanceof String) {
				priceMsg = (String) obj;
			}
			priceChecking = false;

			Message message = Message.obtain();
			message.what = MSG_PRICE_RESULT;
			handler.sendMessage(message);
		} else if ("PlaneCommitOrderActModel.HttpPlaneCommitOrder_QueryAction".equals(response.getParser().getAction())) {
			resultCode = response.getApiCode();
			if ("50001".equals(resultCode) || "10000".equals(resultCode)) {
				Object obj = response.getByPath("data:orderid");
				String orderId = (String) obj;
				String backDm = (String) response.getByPath("data:backdm");
				// On success, the order id and backdm go to sendOrderSms, then the order data
				// updates the passengers in the application's search params.
				sendOrderSms(orderId, backDm);

				obj = response.getByPath("data");
				if (obj != null && obj instanceof JSONObject) {
					JSONObject json = (JSONObject) obj;
					((MainApplication) app).getSearchParams().updatePassengersFromJson(json);
				}
			}
			Object obj = response.getByPath("data:msg");
			if (obj != null && obj instanceof String) {
				commitMsg = (String) obj;
			}
			notifyActivityAttached();
			// Set after notifyActivityAttached, so that refresh still sees the previous code; the
			// listener receives the new one through handler.
			commitResultCode = resultCode;

			Message message = Message.obtain();
			message.what = MSG_ORDER_RESULT;
			message.obj = response;
			handler.sendMessage(message);
		}
	}

	public void queryPassengers() {
		((MainApplication) app).getPassengers().clear();
		notifyActivityAttached();
		if (!hasQuery("PlaneCommitOrderActModel.HttpPlanePassenger_QueryAction")) {
			QueryInfoImpl qi = new QueryInfoImpl();
			qi.setAction("PlaneCommitOrderActModel.HttpPlanePassenger_QueryAction");
			qi.setUrl(buildUrlPrefix("getpassengerlist"));

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if (userInfo != null) {
				params.put("token", userInfo.getToken());
			}
			qi.setParams(params);
			addQuery(qi);
		}
	}

	public void queryContacts() {
		((MainApplication) app).getContacts().clear();
		notifyActivityAttached();
		if (!hasQuery("PlaneCommitOrderActModel.HttpPlaneContacts_QueryAction")) {
			QueryInfoImpl qi = new QueryInfoImpl();
			qi.setAction("PlaneCommitOrderActModel.HttpPlaneContacts_QueryAction");
			qi.setUrl(buildUrlPrefix("getcontactslist"));

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if (userInfo != null) {
				params.put("token", userInfo.getToken());
			}
			qi.setParams(params);
			addQuery(qi);
		}
	}

	private boolean priceChecking;

	public void checkFlightPrice() {
		// Only one check runs at a time. The depart and arrive codes come from airport code to
		// city name to city code, so searchQuery must be set first.
		if (!hasQuery("PlaneCommitOrderActModel.HttpPlaneCheckFlightPrice_QueryAction")) {
			priceCode = "";
			priceChecking = true;
			if (listener != null) {
				listener.onPriceCheckStart();
			}
			QueryInfoImpl qi = new QueryInfoImpl();
			qi.setAction("PlaneCommitOrderActModel.HttpPlaneCheckFlightPrice_QueryAction");
			qi.setUrl(buildUrlPrefix("flightpricecheck"));

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
			if (userInfo != null) {
				params.put("token", userInfo.getToken());
			}
			AirportDatabase airdb = AirportDatabase.getInstance(app);
			CityDatabase2 citydb = new CityDatabase2(app);
			params.put("depart", citydb.findCodeByCity(airdb.getAirportCity(searchQuery.getStartAirport())));
			params.put("arrive", citydb.findCodeByCity(airdb.getAirportCity(searchQuery.getArriveAirport())));
			params.put("date", searchQuery.getDate());
			params.put("fn", searchQuery.getFlightNumber());
			params.put("queryid", searchQuery.getQueryId());
			airdb.close();
			citydb.close();
			// The query is queued only when a flight is set, since its sign goes out as otasign.
			if (flight != null) {
				params.put("otasign", flight.sign);
				params.put("sharefn", searchQuery.getShareFn());
				qi.setParams(params);
				addQuery(qi);
			}
		}
	}

	public void commitOrder() {
		if (!hasQuery("PlaneCommitOrderActModel.HttpPlaneCommitOrder_QueryAction")) {
			// Needs the application's search params; commitMsg is cleared so a failed result
			// without data:msg leaves it empty.
			PlaneOrder order = ((MainApplication) app).getSearchParams();
			if (order != null) {
				commitMsg = "";
				if (listener != null) {
					listener.onOrderStart();
				}
				SimpleQueryInfo qi = new SimpleQueryInfo();
				qi.setAction("PlaneCommitOrderActModel.HttpPlaneCommitOrder_QueryAction");
				qi.setUrl(buildUrlPrefix("orderpricecheck"));

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("appname", getAppName());
				params.put("deviceid", getDefaultChannel());
				UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
				if (userInfo != null) {
					params.put("token", userInfo.getToken());
				}
				// The identity parameters go to buildParamString, while the whole order JSON is
				// sent as the single content parameter.
				qi.buildParamString(params);
				HashMap<String, String> contentParams = new HashMap<String, String>();
				contentParams.put("content", order.toQueryJson().toString());
				qi.setParams(contentParams);
				addQuery(qi);
				Log.i("CommitOrder", "order commit queued");
			}
		}
	}

	public void sendOrderSms(String orderId, String backDm) {
		// Has no pending-query check, so each call queues its own request; onQueryResult does not
		// handle this action.
		QueryInfoImpl qi = new QueryInfoImpl();
		qi.setAction("PlaneCommitOrderSms");
		qi.setUrl(buildUrlPrefix("ordersuccessfulsms"));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appname", getAppName());
		params.put("deviceid", getDefaultChannel());
		UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
		if (userInfo != null) {
			params.put("token", userInfo.getToken());
		}
		params.put("orderid", orderId);
		params.put("backdm", backDm);
		qi.setParams(params);
		addQuery(qi);
	}

	public void clearCommitOrderInfo() {
		// Writes an empty string rather than removing the key, so a later restoreCommitOrder takes
		// the exception path and changes nothing.
		prefs.edit().putString("CommitOrderInfo", "").commit();
	}
}
