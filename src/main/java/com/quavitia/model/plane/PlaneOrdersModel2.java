/*
 * Loads the user's order list and one order's details, requests SMS verification codes with a
 * 90-second countdown, and decodes image captchas. Every request is queued and its response is
 * matched again in onQueryResult by action string. The order list lives in MainApplication, so it
 * outlives this model; the detail result is kept in order, and the user's pick in selectedItem.
 * Requests carry the app name, the device channel and, when preferences hold a saved user, its
 * token. Listener callbacks report loading starts, results, countdown ticks and errors; countdown
 * ticks arrive on a Timer thread.
 */
package com.quavitia.model.plane;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaneOrdersModel2 extends KxActModel {
	/**
	 * Replaced on each successful detail response; it keeps the previous order when a request
	 * fails.
	 */
	private PlaneOrder order;
	
	public PlaneOrdersModel2(KxApplication app) {
		super(app);
	}
	/**
	 * Loading callbacks fire before a request is queued; onCountdownTick fires once per second
	 * from the timer thread, not the main thread.
	 */
	public static interface OrdersListener{
		void onOrdersLoading();
		void onOrdersLoaded(String apiCode,QueryResponse respone);
		void onImageCodeLoaded(String apiCode,QueryResponse respone,Bitmap bitmap);
		void onDetailLoading();

		void onCountdownTick(int countdown);
		void onDetailLoaded(String apiCode,QueryResponse respone);
		void onSmsSending();
		void onSmsSent(String apiCode,QueryResponse respone);
		void onError(String message);
	}
	private OrdersListener listener;
	public void setDownloadListener(OrdersListener listener) {
		this.listener = listener;
	}
	/**
	 * Returns the application's own list, so changes made through it affect every screen that
	 * reads it.
	 */
	public ArrayList<PlaneOrder3> getOrderItems() {
		return ((MainApplication) app).getOrderList();
	}
	
	public PlaneOrder getOrder() {
		return order;
	}
	
	private PlaneOrder3 selectedItem;
	@Override
	protected void onQueryResult(QueryResponse result) {
		super.onQueryResult(result);
		if ("PlaneOrdersActModel.HttpPlaneOrderList_QueryAction".equals(result.getParser().getAction())) {
			String apiCode = result.getApiCode();
			// On 10000 the list is replaced only when "data" is a JSONArray, with one PlaneOrder3
			// per element in array order.
			if ("10000".equals(apiCode)) {// 正常
				ArrayList<PlaneOrder3> orders = new ArrayList<PlaneOrder3>();
				Object object = result.getByPath("data");
				if (object != null) {
					if (object instanceof JSONArray) {
						JSONArray array = (JSONArray) object;
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							PlaneOrder3 order = new PlaneOrder3(json);
							orders.add(order);
						}
						((MainApplication) app).setOrderList(orders);
					}
				}
			} else if ("10001".equals(apiCode)) {
				((MainApplication) app).getOrderList().clear();
			}else if ("10006".equals(apiCode)) {
				((MainApplication) app).getOrderList().clear();
				// 10006 clears the list and reports the message through onError, then returns
				// before the usual notification and onOrdersLoaded; 10001 clears and continues to
				// them.
				String message = (String) result.getByPath("data:msg");
				if (listener != null) {
					listener.onError(message);
				}
				return;
			}
			// Reached on 10000, 10001 and every other code except 10006.
			notifyActivityAttached();
			if (listener != null) {
				listener.onOrdersLoaded(apiCode,result);
			}
		} else
		if ("PlaneOrdersActModel.HttpPlaneOrderDetails_QueryAction".equals(result.getParser().getAction())) {
			String apiCode = result.getApiCode();
			if ("10000".equals(apiCode)) {// 正常
				Object object = result.getByPath("data");
				if (object!=null) {
					if (object instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) object;
						if (jsonObject!=null) {
							// A fresh PlaneOrder is parsed per success, so no data from an earlier
							// detail carries over.
							order = new PlaneOrder();
							order.parseOtaOrder(jsonObject);
						}
						
					}
				}
			} 
			notifyActivityAttached();
			if (listener != null) listener.onDetailLoaded(apiCode,result);
		} else
		if ("PlaneOrdersActModel.HttpPlaneSMSCode_QueryAction".equals(result.getParser().getAction())) {
			String apiCode = result.getApiCode();
			// The SMS response is only forwarded; the model keeps nothing from it.
			if ("10000".equals(apiCode)) {// 正常
				Object object = result.getByPath("data");
				if (object!=null) {
					if (object instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) object;
						if (jsonObject!=null) {
							
						}
					}
					}
			} 
			notifyActivityAttached();
			if (listener != null) listener.onSmsSent(apiCode,result);
		} else
		if ("PlaneOrdersActModel.HttpPlaneImageCode_QueryAction".equals(result.getParser().getAction())) {
			String apiCode = result.getApiCode();
			if ("10000".equals(apiCode)) {// 正常
				Object object = result.getByPath("data");
				if (object!=null) {
					if (object instanceof String) {
						String string = (String) object;
						// "data" holds Base64 text; BitmapFactory returns null when the decoded
						// bytes are not an image it can read.
						byte[] decode = Base64.decode(string, Base64.DEFAULT);
						Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
						if (listener != null) listener.onImageCodeLoaded(apiCode,result,bitmap);
					}
				}
			} 
			notifyActivityAttached();
			if (listener != null) listener.onImageCodeLoaded(apiCode,result,null);
		}
	}
	
	public void loadOrders(){
		// Sends the list request with neither a phone number nor an SMS code, so only app name,
		// channel and token identify the user.
		queryOrderList(null, null);
	}
	public void queryOrderList(String phoneNum,String validateCode){
		if (hasQuery("PlaneOrdersActModel.HttpPlaneOrderList_QueryAction")) return;
		if (listener != null) listener.onOrdersLoading();
		QueryInfoImpl model = new QueryInfoImpl();
		model.setAction("PlaneOrdersActModel.HttpPlaneOrderList_QueryAction");
		String GetOrderListfriend = buildUrlPrefix("newgetorderlist");
		model.setUrl(GetOrderListfriend);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appname", getAppName());
		params.put("deviceid", getDefaultChannel());
		UserInfo loadSavedUser = PlaneLoginModel.loadSavedUser(app);
		if (loadSavedUser!=null) {
			params.put("token", loadSavedUser.getToken());
		}
		// Phone number and SMS code are added only when non-empty, so callers pass null to omit
		// either one.
		if (!StringUtils.isEmpty(phoneNum)) {
			params.put("phonenum", phoneNum);
		}
		if (!StringUtils.isEmpty(validateCode)) {
			params.put("smscode", validateCode);
		}

		model.setParams(params);
		addQuery(model);
	}
	public void cancelOrderListRequest(){
		// Removes the pending list request only if one exists; otherwise nothing happens.
		if (hasQuery("PlaneOrdersActModel.HttpPlaneOrderList_QueryAction"))
		removeQuery("PlaneOrdersActModel.HttpPlaneOrderList_QueryAction");
	}
	public void queryOrderDetail(PlaneOrder3 item){
		// item must be non-null because its order id is read. A second call while a detail request
		// is pending is dropped without firing onDetailLoading.
		if (hasQuery("PlaneOrdersActModel.HttpPlaneOrderDetails_QueryAction")) return;
		if (listener != null) listener.onDetailLoading();
		QueryInfoImpl model = new QueryInfoImpl();
		model.setAction("PlaneOrdersActModel.HttpPlaneOrderDetails_QueryAction");
		String GetOrderDetailfriend = buildUrlPrefix("newgetorderdetail");
		model.setUrl(GetOrderDetailfriend);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appname", getAppName());
		params.put("deviceid", getDefaultChannel());
		UserInfo loadSavedUser = PlaneLoginModel.loadSavedUser(app);
		if (loadSavedUser!=null) {
			params.put("token", loadSavedUser.getToken());
		}
		params.put("orderid", item.getOrderId());
		model.setParams(params);
		addQuery(model);
	}
	public void cancelOrderDetailRequest(){
		if (hasQuery("PlaneOrdersActModel.HttpPlaneOrderDetails_QueryAction"))
		removeQuery("PlaneOrdersActModel.HttpPlaneOrderDetails_QueryAction");
	}
	/**
	 * Setting 0 ends the countdown early: the next tick lowers it to -1, which meets the <=0 test,
	 * so the timer is cancelled and listeners see -1.
	 */
	public void resetCountdown(){
		countdown = 0;
	}
	
	/**
	 * Null means no countdown is running, and requestSmsCode sends only in that state.
	 */
	private Timer countdownTimer;
	/**
	 * Restarted at 90 for each SMS request; resetCountdown sets it to 0.
	 */
	private int countdown = 90;
	public void requestSmsCode(String phoneNum){
		if (hasQuery("PlaneOrdersActModel.HttpPlaneSMSCode_QueryAction")) return;
		// While a countdown runs, the call does nothing at all, so at most one SMS request goes
		// out per countdown.
		if (countdownTimer==null) {
			countdownTimer = new Timer();
			countdown = 90;
			// Zero delay and a 1000 ms period: the first tick fires at once, taking 90 to 89, and
			// after 89 more ticks it reaches 0, when the timer cancels itself and clears the
			// field.
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					countdown--;
					if (countdown<=0) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					if (listener!=null) listener.onCountdownTick(countdown);
				}
			}, 0,1000);
			if (listener != null) listener.onSmsSending();
			QueryInfoImpl model = new QueryInfoImpl();
			model.setAction("PlaneOrdersActModel.HttpPlaneSMSCode_QueryAction");
			String GetOrderDetailfriend = buildUrlPrefix("getsmscaptcha");
			model.setUrl(GetOrderDetailfriend);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo loadSavedUser = PlaneLoginModel.loadSavedUser(app);
			if (loadSavedUser!=null) {
				params.put("token", loadSavedUser.getToken());
			}
			// The phone number is sent as given, and the token is added only when a saved user
			// exists.
			params.put("phonenum", phoneNum);
			model.setParams(params);
			addQuery(model);
		}
	}
	/**
	 * Only stored here, for other callers to read back through getSelectedItem.
	 */
	public void setSelectedItem(PlaneOrder3 item) {
		selectedItem = item;
	}
	public PlaneOrder3 getSelectedItem() {
		return selectedItem;
	}
}
