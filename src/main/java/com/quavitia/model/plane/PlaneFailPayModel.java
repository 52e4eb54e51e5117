/*
 * Loads order data for a failed-payment screen and routes server replies for four actions to a
 * FailPayCallback. Only the order-detail query is built here, by loadOrderDetail. onQueryResult
 * also handles order-list, SMS-code and image-code replies, matched by action name. Order lists
 * are stored on the shared MainApplication, the parsed detail is kept in orderDetail, and image
 * codes arrive as Base64 text that is decoded into a Bitmap. Most branches call
 * notifyActivityAttached before the listener.
 */
package com.quavitia.model.plane;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneOrder3;
import com.quavitia.model.plane.bean.UserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaneFailPayModel extends KxActModel {

	/**
	 * Set only by a successful detail reply; it keeps its previous value when a later reply fails.
	 */
	private PlaneOrder orderDetail;
	/**
	 * Held for callers through the getter and setter; loadOrderDetail takes its order as a
	 * parameter and neither reads nor changes this field.
	 */
	private PlaneOrder3 orderInfo;
	private FailPayCallback listener;
	private int imageQuality = 90;
	
	public PlaneFailPayModel(KxApplication app) {
		super(app);
	}

	public void setDownloadListener(FailPayCallback listener) {
		this.listener = listener;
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
	
	@Override
	protected void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		if ("PlaneFailPayActModel.HttpPlaneOrderList_QueryAction".equals(response.getParser().getAction())) {

			String code = response.getApiCode();
			if ("10000".equals(code)) {
				ArrayList<PlaneOrder3> orderList = new ArrayList<PlaneOrder3>();
				Object dataObj = response.getByPath("data");
				// A 10000 reply whose data is not an array leaves the application's existing list
				// in place.
				if (dataObj != null && dataObj instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) dataObj;
					// Builds one PlaneOrder3 per array element in server order, so element 0
					// becomes the first list entry.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.optJSONObject(i);
						orderList.add(new PlaneOrder3(jsonObj));
					}
					((MainApplication) app).setOrderList(orderList);
				}
			}else if("10001".equals(code)) {
				((MainApplication) app).getOrderList().clear();
			}
			else if ("10006".equals(code)){
				((MainApplication) app).getOrderList().clear();
				// Code 10006 has already cleared the shared list. The message from data:msg goes
				// to onOrderListError, and the early return means neither notifyActivityAttached
				// nor onOrderListLoaded runs.
				String errMsgStr = (String) response.getByPath("data:msg");
				if (listener != null) {
					listener.onOrderListError(errMsgStr);
				}
				return;
			}
			// Reached for 10000, 10001 and any other code; the listener gets the raw code and
			// response to decide what to show.
			notifyActivityAttached();
			if (listener != null) {
				listener.onOrderListLoaded(code,response);
			}
		}else if("PlaneFailPayActModel.HttpPlaneOrderDetails_QueryAction".equals(response.getParser().getAction())){
			String code = response.getApiCode();
			if ("10000".equals(code)) {
				Object dataObj = response.getByPath("data");
				if (dataObj instanceof JSONObject) {
					JSONObject dataJson = (JSONObject) dataObj;
					// A fresh PlaneOrder is built each time, so fields from an earlier detail do
					// not carry over.
					orderDetail = new PlaneOrder();
					orderDetail.parseOtaOrder(dataJson);
				}
			}
			notifyActivityAttached();
			if (listener != null) {
				listener.onOrderDetailLoaded(code,response);
			}
		}else if("PlaneFailPayActModel.HttpPlaneSMSCode_QueryAction".equals(response.getParser().getAction())){
			String code = response.getApiCode();
			if ("10000".equals(code)) {
				Object dataObj = response.getByPath("data");
				if (dataObj instanceof JSONObject) {
					JSONObject dataJson = (JSONObject) dataObj;
				}
			}
			notifyActivityAttached();
			if (listener != null) {
				listener.onSmsCodeResult(code, response);
			}
		}else if("PlaneFailPayActModel.HttpPlaneImageCode_QueryAction".equals(response.getParser().getAction())){
			String code = response.getApiCode();
			if ("10000".equals(code)) {
				Object dataObj = response.getByPath("data");
				if (dataObj instanceof String) {
					String bitmapStr = (String) dataObj;
					// The data is Base64 text. BitmapFactory returns null when the decoded bytes
					// are not an image, so the bitmap handed on may still be null.
					byte[] data = Base64.decode(bitmapStr, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (listener != null) {
						listener.onImageCodeLoaded(code, response,bitmap);
					}
					// The success path returns here so that the null-bitmap callback below is not
					// sent as well.
					notifyActivityAttached();
					return;
				}
			}
			// Non-10000 codes and data that is not a string both end here with a null bitmap.
			notifyActivityAttached();
			if (listener != null) {
				listener.onImageCodeLoaded(code, response, null);
			}
		}
		
	}
	
	public void loadOrderDetail(PlaneOrder3 orderInfo){
		// Skipped entirely, including onLoadingStarted, while a detail query is still pending.
		if (!hasQuery("PlaneFailPayActModel.HttpPlaneOrderDetails_QueryAction")) {
			if(listener != null){
				listener.onLoadingStarted();
			}
			QueryInfoImpl qi = new QueryInfoImpl();
			qi.setAction("PlaneFailPayActModel.HttpPlaneOrderDetails_QueryAction");
			qi.setUrl(buildUrlPrefix("newgetorderdetail"));

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("appname", getAppName());
			paramsMap.put("deviceid", getDefaultChannel());
			UserInfo user = PlaneLoginModel.loadSavedUser(app);
			if (user != null) {
				paramsMap.put("token", user.getToken());
			}
			// The order id comes from the argument, which must not be null.
			paramsMap.put("orderid", orderInfo.getOrderId());

			qi.setParams(paramsMap);

			addQuery(qi);
		}
	}

	/**
	 * onOrderListLoaded, onOrderDetailLoaded and onSmsCodeResult receive the code on success and
	 * failure alike; only the 10006 list case goes to onOrderListError.
	 */
	public interface FailPayCallback {
		void onLoadingStarted();
		void onOrderListLoaded(String code,QueryResponse response);
		void onImageCodeLoaded(String code, QueryResponse response,Bitmap bitmap);
		void onOrderListError(String str);
		void onOrderDetailLoaded(String code,QueryResponse response);
		void onSmsCodeResult(String code, QueryResponse response);
	}
}
