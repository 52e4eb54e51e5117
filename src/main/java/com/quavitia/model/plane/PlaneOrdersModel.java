/*
 * Drives the order-lookup screens: the order list, order detail, SMS verification code with a
 * 90-second resend countdown, and an image captcha. Each request is queued under its own action
 * name and skipped while one with that name is pending. onQueryResult dispatches on the action and
 * stores results on the MainApplication or in fields. It then notifies the attached activity and
 * the OrdersCallback set by setDownloadListener. The countdown timer and its counter are guarded
 * by this object's monitor.
 */
package com.quavitia.model.plane;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.quavitia.apps.StringUtils;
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

public class PlaneOrdersModel extends PlaneOrdersModel2 {
	private PlaneOrder3 selectedOrder;
	private PlaneOrder orderDetail;
	private OrdersCallback callback;
	private Timer countdownTimer;
	/**
	 * Seconds left before another SMS code may be requested; the timer thread and resetCountdown
	 * share it under the object lock.
	 */
	private int countdown = 90;
	
	/**
	 * The callbacks may arrive on the timer thread (onCountdown) as well as on whatever thread
	 * delivers query results.
	 */
	public interface OrdersCallback {
		void onLoadingOrders();
		void onOrdersLoaded(String apiCode,QueryResponse response);
		void onLoadingDetail();
		void onDetailLoaded(String apiCode,QueryResponse response);
		void onCountdown(int leftSeconds);
		void onSmsSending();
		void onSmsSent(String apiCode,QueryResponse response);
		void onImageCodeLoaded(String apiCode,QueryResponse response,Bitmap bitmap);
		void onError(String msg);
	}
	
	public PlaneOrdersModel(KxApplication app) {
		super(app);
	}
	
	public void setDownloadListener(OrdersCallback callback){
		this.callback = callback;
	}
	
	
	/**
	 * The order list lives on the MainApplication, so it outlives this model and is shared with
	 * other models using the same application.
	 */
	@Override
	public ArrayList<PlaneOrder3> getOrderItems(){
		return ((MainApplication)app).getOrderList();
	}
	@Override
	public PlaneOrder getOrder() {
		return orderDetail;
	}
	@Override
	public PlaneOrder3 getSelectedItem(){
		return selectedOrder;
	}
	@Override
	public void setSelectedItem(PlaneOrder3 item){
		selectedOrder = item;
	}
	
	@Override
	protected void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		if("PlaneOrdersSearchActModel.HttpPlaneOrderList_QueryAction".equals(response.getParser().getAction())){
			String apiCode = response.getApiCode();
			if("10000".equals(apiCode)){
				ArrayList<PlaneOrder3> items = new ArrayList<PlaneOrder3>();
				Object data = response.getByPath("data");
				if(data!=null && data instanceof JSONArray){
					JSONArray array = (JSONArray)data;
					JSONObject json;
					for(int i=0;i<array.length();++i){
						json = array.optJSONObject(i);
						PlaneOrder3 item = new PlaneOrder3(json);
						items.add(item);
					}
					((MainApplication)app).setOrderList(items);
				}
			}else if("10001".equals(apiCode)){
				((MainApplication)app).getOrderList().clear();
			}else if("10006".equals(apiCode)){
				((MainApplication)app).getOrderList().clear();
				String msg = (String) response.getByPath("data:msg");
				if(callback!=null){
					callback.onError(msg);
				}
				return;
			}
			notifyActivityAttached();
			if(callback!=null){
				callback.onOrdersLoaded(apiCode,response);
			}
		}else if("PlaneOrdersSearchActModel.HttpPlaneOrderDetails_QueryAction".equals(response.getParser().getAction())){
			String apiCode = response.getApiCode();
			if("10000".equals(apiCode)){
				Object data = response.getByPath("data");
				if(data instanceof JSONObject){
					JSONObject json = (JSONObject)data;
					orderDetail = new PlaneOrder();
					orderDetail.parseOtaOrder(json);
				}
			}
			notifyActivityAttached();
			if(callback!=null){
				callback.onDetailLoaded(apiCode,response);
			}
		}else if("PlaneOrdersSearchActModel.HttpPlaneSMSCode_QueryAction".equals(response.getParser().getAction())){
			String apiCode = response.getApiCode();
			if("10000".equals(apiCode)){
				Object data = response.getByPath("data");
				if(data instanceof JSONObject){
					JSONObject json = (JSONObject)data;
					
				}
			}
			notifyActivityAttached();
			if(callback!=null){
				callback.onSmsSent(apiCode,response);
			}
		}else if("PlaneOrdersSearchActModel.HttpPlaneImageCode_QueryAction".equals(response.getParser().getAction())){
			String apiCode = response.getApiCode();
			if("10000".equals(apiCode)){
				Object data = response.getByPath("data");
				// The server sends the captcha image as a Base64 string, which is decoded to bytes
				// and then to a Bitmap; BitmapFactory yields null if the bytes are not a decodable
				// image.
				if(data instanceof String){//base64 string
					byte[] imageData = Base64.decode((String)data, Base64.DEFAULT);
					Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					if(callback!=null){
						callback.onImageCodeLoaded(apiCode, response, image);
					}
					notifyActivityAttached();
					return;
				}
			}
			// Any other code or payload shape reports a null bitmap, so the callback must handle
			// null.
			notifyActivityAttached();
			if(callback!=null){
				callback.onImageCodeLoaded(apiCode, response, null);
			}
		}
		
	}
	
	@Override
	public void loadOrders(){
		// With no phone number or SMS code, only appname, deviceid and any saved token are sent.
		queryOrderList(null,null);
	}
	@Override
	public void queryOrderList(String phonenum,String smscode){
		if(!hasQuery("PlaneOrdersSearchActModel.HttpPlaneOrderList_QueryAction")){
			if(callback!=null){
				callback.onLoadingOrders();
			}
			QueryInfoImpl info = new QueryInfoImpl();
			info.setAction("PlaneOrdersSearchActModel.HttpPlaneOrderList_QueryAction");
			info.setUrl(buildUrlPrefix("newgetorderlist"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo user = PlaneLoginModel.loadSavedUser(app);
			if(user!=null){
				params.put("token", user.getToken());
			}
			// The phone number and SMS code are added only when non-empty, so the same query
			// serves both token and SMS lookups.
			if(!StringUtils.isEmpty(phonenum)){
				params.put("phonenum", phonenum);
			}
			if(!StringUtils.isEmpty(smscode)){
				params.put("smscode", smscode);
			}
			info.setParams(params);
			addQuery(info);
		}
	}
	
	@Override
	public void cancelOrderListRequest(){
		if(hasQuery("PlaneOrdersSearchActModel.HttpPlaneOrderList_QueryAction")){
			removeQuery("PlaneOrdersSearchActModel.HttpPlaneOrderList_QueryAction");
		}
	}
	
	@Override
	public void queryOrderDetail(PlaneOrder3 item){
		if(!hasQuery("PlaneOrdersSearchActModel.HttpPlaneOrderDetails_QueryAction")){
			if(callback!=null){
				callback.onLoadingDetail();
			}
			
			QueryInfoImpl info = new QueryInfoImpl();
			info.setAction("PlaneOrdersSearchActModel.HttpPlaneOrderDetails_QueryAction");
			info.setUrl(buildUrlPrefix("newgetorderdetail"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo user = PlaneLoginModel.loadSavedUser(app);
			if(user!=null){
				params.put("token", user.getToken());
			}
			// item must be non-null; its order id is the only thing that identifies which order to
			// fetch.
			params.put("orderid", item.getOrderId());
			info.setParams(params);
			addQuery(info);
			
		}
	}
	@Override
	public void cancelOrderDetailRequest(){
		if(hasQuery("PlaneOrdersSearchActModel.HttpPlaneOrderDetails_QueryAction")){
			removeQuery("PlaneOrdersSearchActModel.HttpPlaneOrderDetails_QueryAction");
		}
	}
	
	@Override
	public synchronized void resetCountdown(){
		countdown = 0;
	}
	
	@Override
	public synchronized void requestSmsCode(String phonenum){
		// A new SMS is requested only when none is pending and no countdown is running, so a code
		// cannot be resent before the timer ends.
		if(!hasQuery("PlaneOrdersSearchActModel.HttpPlaneSMSCode_QueryAction") && countdownTimer==null){
			countdownTimer = new Timer();
			countdown = 90;
			// The first tick runs at once and later ticks every 1000 ms, so callers see 89, 88,
			// and so on down to 0. On the tick that reaches 0 the timer cancels itself and clears
			// countdownTimer.
			countdownTimer.schedule(new TimerTask(){
				public void run() {
					int left;
					// The decrement and cancel run under the model's lock, matching the
					// synchronized methods; the callback is called outside the lock with the
					// copied value.
					synchronized (PlaneOrdersModel.this) {
						countdown--;
						left = countdown;
						if(countdown<=0){
							countdownTimer.cancel();
							countdownTimer = null;
						}
					}
					if(callback!=null){
						callback.onCountdown(left);
					}
				}
			}, 0,1000);
			if(callback!=null){
				callback.onSmsSending();
			}
			
			QueryInfoImpl info = new QueryInfoImpl();
			info.setAction("PlaneOrdersSearchActModel.HttpPlaneSMSCode_QueryAction");
			info.setUrl(buildUrlPrefix("getsmscaptcha"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			UserInfo user = PlaneLoginModel.loadSavedUser(app);
			if(user!=null){
				params.put("token", user.getToken());
			}
			params.put("phonenum", phonenum);
			info.setParams(params);
			addQuery(info);
			
		}
	}
	

}
