/*
 * Runs the payment side of an order: it asks the server to check the payment channel price, loads
 * the activities offered for the order and fetches promo codes, each as one queued request
 * identified by an action string. checkPayOrder and queryActivities read the current order from
 * MainApplication.getSearchParams and attach the saved user's token from PlaneLoginModel.
 * queryPromoCodes instead uses the order given to setOrder, so setOrder must run first.
 * onQueryResult writes results into the shared order, the activities list, ump, paid and message,
 * then notifies the attached activity and the listener.
 */
package com.quavitia.model.plane;

import android.text.TextUtils;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaneOrderDetailModel extends KxActModel {
	
	/**
	 * Set only through setOrder and read only by queryPromoCodes; the pay check and activity
	 * queries use the application's order instead.
	 */
	private PlaneOrder order;
	/**
	 * onCheckStart fires before the pay-check request is queued; the other callbacks fire after
	 * their response has been applied to the model.
	 */
	public static interface OrderDetailListener{
	void onPayChecked(String apiCode,QueryResponse respon,String msg);
	void onActivitiesLoaded(String apiCode,QueryResponse respon);
	void onCheckStart();
	
	void onPromoCodesLoaded(String apiCode,String respon);
	}
	private OrderDetailListener listener;
	public void setDownloadListener(OrderDetailListener listener) {
		this.listener = listener;
	}
	public PlaneOrderDetailModel(KxApplication app) {
		super(app);
	}

	public void setOrder(PlaneOrder order) {
		this.order = order;
	}

	public String getMessage() {
		return message;
	}

	public boolean isPaid() {
		return paid;
	}

	/**
	 * Holds "data:msg" from the latest pay-check response, whatever its code.
	 */
	public String message;
	/**
	 * Set from the activities response; Boolean.parseBoolean yields true only for "true" in any
	 * case, and false for null or any other text.
	 */
	private boolean paid;
	/**
	 * Reused across responses and cleared only when a new "act" object arrives, so other responses
	 * leave the previous items in place.
	 */
	private ArrayList<ActivityItem> activities = new ArrayList<ActivityItem>();
	private String activityKey;
	@Override
	protected void onQueryResult(QueryResponse result) {
		super.onQueryResult(result);
		if ("PlaneOrderDetailActModel.HttpPlaneCheckPayOrder_QueryAction".equals(result.getParser().getAction())) {
			String apiCode = result.getApiCode();
			// Both 50001 and 10000 apply the returned payment data; any other code skips the
			// update but still reports the message and code.
			if ("50001".equals(apiCode) || "10000".equals(apiCode)) {
				Object object = result.getByPath("data");
				if (object != null) {
					if (object instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) object;
						// Updates the application's shared order, the one checkPayOrder sent, not
						// this model's order field.
						PlaneOrder order = ((MainApplication) app).getSearchParams();
						order.updatePaymentInfo(jsonObject);
						// Stored as text only when present, so a response without "ump" keeps the
						// earlier value.
						if (result.getByPath("data:ump")!=null) {
							ump = result.getByPath("data:ump").toString();
						}
					}
				}
			}
			message = (String) result.getByPath("data:msg");
			notifyActivityAttached();
			if (listener != null) listener.onPayChecked(apiCode,result,message);
		}
		// Separate ifs rather than else-if, but each response has one action, so at most one block
		// runs.
		if ("PlaneOrderDetailActModel.httpPlaneZhiJiang_QueryAction".equals(result.getParser().getAction())) {
			String apiCode = result.getApiCode();
			if ("10000".equals(apiCode)) {
				// This local ump shadows the field; it only sets paid and leaves getUmp unchanged.
				String ump = (String) result.getByPath("ump");
				paid = Boolean.parseBoolean(ump);
				Object object = result.getByPath("act");
				if (object != null) {
					if (object instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) object;
						@SuppressWarnings("unchecked")
						Iterator<String> iterator = jsonObject.keys();
						activities.clear();
						while (iterator.hasNext()) {
							activityKey = iterator.next();
							JSONObject json = jsonObject.optJSONObject(activityKey);
							if (json != null) {
								ActivityItem activity = new ActivityItem();
								activity.setFirst(json.optString("title"));
								activity.setSecond(json.optString("notice"));
								activity.setThird(json.optString("task"));
								activity.setFourth(activityKey);
								activities .add(activity);
							}
						}
					}
				}
			}
			notifyActivityAttached();
			if (listener != null) listener.onActivitiesLoaded(apiCode,result);
		}
		if ("PlaneOrderDetailActModel.httpPlaneYHM_QueryAction".equals(result.getParser().getAction())) {
			String apiCode = result.getApiCode();
			// Nothing from this response is kept; the listener gets the raw response body instead.
			if ("10000".equals(apiCode)) {
				Object object = result.getByPath("data");
				if (object != null) {
					if (object instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) object;
						if (jsonObject!=null) {
							
						}
					}
				}
			}
			notifyActivityAttached();
			if (listener != null) listener.onPromoCodesLoaded(apiCode,result.body);
		}
	}
	/**
	 * Does nothing while a check is pending or when the application holds no order, and in those
	 * cases onCheckStart is not fired.
	 */
	public void checkPayOrder() {
		if (hasQuery("PlaneOrderDetailActModel.HttpPlaneCheckPayOrder_QueryAction")) return;
		PlaneOrder currentOrder = ((MainApplication) app).getSearchParams();
		if (null == currentOrder) {
			return;
		}
		if (listener != null) listener.onCheckStart();
		SimpleQueryInfo info = new SimpleQueryInfo();
		info.setAction("PlaneOrderDetailActModel.HttpPlaneCheckPayOrder_QueryAction");
		String paychannelpricecheckfriend = buildUrlPrefix("paychannelpricecheck");
		info.setUrl(paychannelpricecheckfriend);
		HashMap<String, String> urlData = new HashMap<String, String>();
		urlData.put("appname", getAppName());
		urlData.put("deviceid", getDefaultChannel());
		// The token, when a saved user exists, goes in the URL query string beside app name and
		// channel.
		UserInfo loadSavedUser = PlaneLoginModel.loadSavedUser(app);
		if (loadSavedUser !=null) {
			urlData.put("token", loadSavedUser.getToken());
		}
		info.buildParamString(urlData);
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject contentJson = currentOrder.toPayJson();
		// acttype is added only when rawPayJson is non-empty, and it is stored as a string value,
		// not as a nested object.
		if (!TextUtils.isEmpty(currentOrder.rawPayJson)) {
			try {
				contentJson.put("acttype", currentOrder.rawPayJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An activity code "ABC" is sent as "actparam":{"code":"ABC"} inside the same content
		// JSON.
		if(!TextUtils.isEmpty(currentOrder.getActCode())) 
		{
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("code", currentOrder.getActCode());
				contentJson.put("actparam", jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("content", contentJson.toString());
		info.setParams(params);
		addQuery(info);
	}
	public void queryActivities(){
		// Returns silently when a request is already pending or when no current order exists.
		if (hasQuery("PlaneOrderDetailActModel.httpPlaneZhiJiang_QueryAction")) return;
		PlaneOrder currentOrder = ((MainApplication) app).getSearchParams();
		if (currentOrder!=null) {
			QueryInfoImpl model = new QueryInfoImpl();
			model.setAction("PlaneOrderDetailActModel.httpPlaneZhiJiang_QueryAction");
			String GetActivityfriend = buildUrlPrefix("GetActivity");
			model.setUrl(GetActivityfriend);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			params.put("orderid", currentOrder.getOrderId());
			UserInfo loadSavedUser = PlaneLoginModel.loadSavedUser(app);
			if (loadSavedUser !=null) {
				params.put("token", loadSavedUser.getToken());
			}
			model.setParams(params);
			addQuery(model);
		}
	}
	
	public void queryPromoCodes(){
		if (hasQuery("PlaneOrderDetailActModel.httpPlaneYHM_QueryAction")) return;
		QueryInfoImpl model = new QueryInfoImpl();
		model.setAction("PlaneOrderDetailActModel.httpPlaneYHM_QueryAction");
		String allPromoCodesfriend = buildUrlPrefix("allPromoCodes");
		model.setUrl(allPromoCodesfriend);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appname", getAppName());
		params.put("deviceid", getDefaultChannel());
		params.put("orderid", order.getOrderId());
		// Status is always sent as "1".
		params.put("status", "1");
		model.setParams(params);
		addQuery(model);
	}
	private String ump;
	public ArrayList<ActivityItem> getActivities() {
		return activities;
	}
	public String getUmp() {
		return ump;
	}
}
