/*
 * Checks whether a flight order has been paid, loads its detail, and reports an Alipay result to a
 * logging endpoint. checkOrderStatus takes the order from MainApplication's search params and
 * queues a status query. onQueryResult stores the statusnu value from that query. On any response
 * status other than -1, it re-sends the check up to three times before giving up.
 * loadOrderDetail's reply is parsed into orderDetail. retryCount is shared by these calls and is
 * reset to 1 after a successful status reply or once the retries run out.
 */
package com.quavitia.model.plane;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanePayStatusModel extends KxActModel {

	private PlaneOrder orderDetail;
	private PlaneOrder3 orderInfo;
	private PayStatusCallback listener;
	/**
	 * Counts attempts at the status check: values 1 to 3 allow another try, and 4 means the
	 * retries are used up.
	 */
	private int retryCount = 1;
	
	public void setDownloadListener(PayStatusCallback listener) {
		this.listener = listener;
	}
	
	public PlanePayStatusModel(KxApplication app) {
		super(app);
	}
	
	/**
	 * Last statusnu value. optInt makes it 0 when the key is missing, and it keeps its old value
	 * when a reply is not 10000.
	 */
	private int statusCode;
	public int getStatusCode() {
		return statusCode;
	}
	
	@Override
	protected void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		// Checked before any action name, so a reply of any action whose status is not -1 re-sends
		// the status check instead of reaching the branches below.
		if(response.getStatus() != -1){
			// 请求失败时最多重试三次
			if (retryCount <= 3) {
				// Worked trace: failures seen at counts 1, 2 and 3 raise the count to 2, 3 and 4,
				// and each one re-sends the check. The failure seen at 4 resets it and calls
				// onRetriesExhausted, which gives three retries after the first failure.
				retryCount++;
				// If a status query is still registered, hasQuery turns this re-send into a no-op,
				// yet the count has already advanced.
				checkOrderStatus();
			}else{
				retryCount = 1;
				if (listener != null) {
					listener.onRetriesExhausted();
				}
			}
		}
		else if ("PlaneEnsurePayActModel.HttpPlaneCheckOrderStatus_QueryAction".equals(response.getParser().getAction())) {
			// A reply that reaches this branch ends the attempt series, so the next failure starts
			// counting from 1.
			retryCount = 1;
			String code = response.getApiCode();
			if ("10000".equals(code)) {
				Object dataObj = response.getByPath("data");
				if (dataObj != null && dataObj instanceof JSONObject) {
					JSONObject jsonObj = (JSONObject) dataObj;
					statusCode = jsonObj.optInt("statusnu");
				}
			}
			notifyActivityAttached();
			if (listener != null) {
				listener.onStatusChecked(code, response);
			}
		}else if ("PlaneEnsurePayActModel.HttpPlaneOrderDetails_QueryAction".equals(response.getParser().getAction())) {

			String code = response.getApiCode();
			if ("10000".equals(code)) {
				Object dataObj = response.getByPath("data");
				if (dataObj instanceof JSONObject) {
					JSONObject dataJson = (JSONObject) dataObj;
					orderDetail = new PlaneOrder();
					orderDetail.parseOtaOrder(dataJson);
				}
			}
			notifyActivityAttached();
			if (listener != null) {
				listener.onOrderDetailLoaded(code, response);
			}
		}
	}

	public PlaneOrder getOrderDetail() {
		return orderDetail;
	}

	public PlaneOrder3 getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(PlaneOrder3 orderInfo) {
		this.orderInfo = orderInfo;
	}

	/**
	 * 检查支付状态
	 */
	public void checkOrderStatus() {
		if (!hasQuery("PlaneEnsurePayActModel.HttpPlaneCheckOrderStatus_QueryAction")) {
			// The order comes from application state rather than a parameter; with none stored,
			// nothing is sent and onCheckStarted is not called.
			PlaneOrder order = ((MainApplication) app).getSearchParams();
			if (order != null) {
				if (listener != null) {
					listener.onCheckStarted();
				}
				QueryInfoImpl qi = new QueryInfoImpl();
				qi.setAction("PlaneEnsurePayActModel.HttpPlaneCheckOrderStatus_QueryAction");
				qi.setUrl(buildUrlPrefix("getOrderStatus"));

				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("appname", getAppName());
				paramsMap.put("deviceid", getDefaultChannel());
				UserInfo user = PlaneLoginModel.loadSavedUser(app);
				if (user != null) {
					paramsMap.put("token", user.getToken());
				}
				paramsMap.put("orderid", order.getOrderId());
				paramsMap.put("backdm", order.getBackDm());
				qi.setParams(paramsMap);
				addQuery(qi);
			}
		}
	}
	
	/**
	 * 查询订单详情
	 * @param order
	 */
	public void loadOrderDetail(PlaneOrder3 order){
		// The order argument must be non-null; a repeat call while this query is pending is
		// ignored.
		if (!hasQuery("PlaneEnsurePayActModel.HttpPlaneOrderDetails_QueryAction")) {
			QueryInfoImpl qi = new QueryInfoImpl();
			qi.setAction("PlaneEnsurePayActModel.HttpPlaneOrderDetails_QueryAction");
			qi.setUrl(buildUrlPrefix("newgetorderdetail"));

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("appname", getAppName());
			paramsMap.put("deviceid", getDefaultChannel());
			UserInfo user = PlaneLoginModel.loadSavedUser(app);
			if (user != null) {
				paramsMap.put("token", user.getToken());
			}
			paramsMap.put("orderid", order.getOrderId());

			qi.setParams(paramsMap);

			addQuery(qi);
		}
	}
	
	/**
	 * 上报支付结果
	 * @param orderSN
	 * @param payResult
	 */
	public void pushPayResult(String orderSN,String payResult){
		// Both values must be non-empty or nothing is reported. There is no hasQuery guard, so
		// each call queues its own report.
		if(!StringUtils.isEmpty(orderSN) && !StringUtils.isEmpty(payResult)){
			SimpleQueryInfo qi = new SimpleQueryInfo();
			qi.setAction("PostPayResult");
			qi.setUrl(buildUrlPrefix("pushLog"));
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("appname", getAppName());
			paramsMap.put("deviceid", getDefaultChannel());
			UserInfo user = PlaneLoginModel.loadSavedUser(app);
			if (user != null) {
				paramsMap.put("token", user.getToken());
			}
			// Account fields go in the parameter string; the event travels as the content body.
			qi.buildParamString(paramsMap);
			
			HashMap<String, String> entityMap = new HashMap<String, String>();
			// The body is a one-element array of the form
			// [{"evt":"alipay_result","ordersn":orderSN,"result":payResult}].
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			try {
				json.put("evt", "alipay_result");
				json.put("ordersn", orderSN);
				json.put("result", payResult);
				jsonArray.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			entityMap.put("content",jsonArray.toString());
			qi.setParams(entityMap);
			addQuery(qi);
		}
	}
	
	
	/**
	 * onCheckStarted fires before each status query that is actually queued, including retries.
	 * onRetriesExhausted fires only after the fourth consecutive non -1 response.
	 */
	public interface PayStatusCallback {
		void onStatusChecked(String code,QueryResponse response);
		void onOrderDetailLoaded(String code,QueryResponse response);
		void onRetriesExhausted();
		void onCheckStarted();
	}
}
