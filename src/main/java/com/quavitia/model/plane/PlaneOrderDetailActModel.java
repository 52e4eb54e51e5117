/*
 * Runs the queries behind an order payment screen: a pay-check that posts the order, a promotion
 * lookup, and a promo-code list. The first two use the order held by MainApplication, while the
 * promo-code list uses the order set through setOrder. Each request method returns early if the
 * same action is already running. onQueryCompleled matches the action, stores results in fields or
 * on the application's order, calls notifyDataSetChanged, and then calls the listener. Tokens come
 * from the stored record read through PlaneLoginActModel.getPlaneUserInfo and are added whenever
 * that record parses.
 */
package com.quavitia.model.plane;

import android.text.TextUtils;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.PostMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneUserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaneOrderDetailActModel extends KxActModel {
	public static final String HttpPlaneCheckPayOrder_QueryAction									= "PlaneOrderDetailActModel.HttpPlaneCheckPayOrder_QueryAction";
	public static final String httpPlaneZhiJiang_QueryAction										= "PlaneOrderDetailActModel.httpPlaneZhiJiang_QueryAction";
	public static final String httpPlaneYHM_QueryAction 											= "PlaneOrderDetailActModel.httpPlaneYHM_QueryAction";
	/**
	 * Set through setOrder and read only by httpPlaneYHM.
	 */
	private PlaneOrder order; 
	public PlaneOrder getOrder() {
		return order;
	}
	public void setOrder(PlaneOrder order) {
		this.order = order;
	}
	public String getCheckPayOrderMsg() {
		return checkPayOrderMsg;
	}
	public boolean isUMP() {
		return UMP;
	}
	/**
	 * Taken from the ump value of the promotion response. Boolean.parseBoolean gives true only for
	 * the text "true", in any case, and false for anything else, including null.
	 */
	private boolean UMP;
	private String actType;
	/**
	 * Cleared and refilled in place, so a list obtained from getActs sees later updates unless
	 * setActs has swapped in another list.
	 */
	private ArrayList<PlaneAct> acts = new ArrayList<PlaneAct>();
	public ArrayList<PlaneAct> getActs() {
		return acts;
	}
	public void setActs(ArrayList<PlaneAct> acts) {
		this.acts = acts;
	}
	/**
	 * Set from data:msg on every pay-check response, whatever the code.
	 */
	public String checkPayOrderMsg;
	
	private PlaneOrderDetailActModelListener planeOrderDetailActModelListener;
	public void setPlaneOrderDetailActModelListener(PlaneOrderDetailActModelListener planeOrderDetailActModelListener){
		this.planeOrderDetailActModelListener = planeOrderDetailActModelListener;
	}
	
	public interface PlaneOrderDetailActModelListener{
		void onCheckPayOrderCompleled(String code, QueryResult queryResult, String msg);
		void onCheckPayOrderStart();
		void onQueryZhiJiangCompleled(String code, QueryResult queryResult);
		void onQueryYHMCompleled(String code, String object);
	}
	
	public PlaneOrderDetailActModel(KxApplication app) {
		super(app);
	}
	
	@Override
	protected void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		if(HttpPlaneCheckPayOrder_QueryAction.equals(queryResult.getQuery().getAction())){
			String code = queryResult.getApiCode();
			// Codes "10000" and "50001" both hand the data object to the application's order. For
			// any code, the message is still updated and the listener is called.
			if("10000".equals(code) || "50001".equals(code)){
				Object object = queryResult.getObjectWithJsonKey("data");
				if(object != null && object instanceof JSONObject){
					JSONObject obj = (JSONObject)object;
					((MainApplication)app).getOrder().setPayResultDataJSONObject(obj);
					//其他合作支付
					if(queryResult.getObjectWithJsonKey("data:ump") != null){
						// Replaced only when data:ump is present, so otherwise the value from an
						// earlier check remains for getLdysRelult.
						ldysRelult = queryResult.getObjectWithJsonKey("data:ump").toString();//联动优势
					}
				}
			}
			checkPayOrderMsg = (String) queryResult.getObjectWithJsonKey("data:msg");
			notifyDataSetChanged();
			if(planeOrderDetailActModelListener != null) planeOrderDetailActModelListener.onCheckPayOrderCompleled(code, queryResult, this.checkPayOrderMsg);
		}
		if(httpPlaneZhiJiang_QueryAction.equals(queryResult.getQuery().getAction())){
			String code = queryResult.getApiCode();
			if("10000".equals(code)){
				UMP = Boolean.parseBoolean((String)queryResult.getObjectWithJsonKey("ump"));
				Object object = queryResult.getObjectWithJsonKey("act");
				if(object != null && object instanceof JSONObject){
					JSONObject actObj = (JSONObject)object;
					// Each key of act names an activity type, and values that are not objects are
					// skipped. For example, act {"a":{"title":"T"},"b":5} yields one PlaneAct
					// named "a", and actType ends as "b".
					Iterator<String> iterator = actObj.keys();
					// The clear happens only when act is an object, so a response without it keeps
					// the previous list.
					acts.clear();
					while(iterator.hasNext()) {
						actType = iterator.next();//优惠活动类型
						JSONObject actObjChild = actObj.optJSONObject(actType);
						if(actObjChild != null){
							PlaneAct planeAct = new PlaneAct();
							planeAct.setTitle(actObjChild.optString("title"));	//标题
							planeAct.setNotice(actObjChild.optString("notice"));//提示
							planeAct.setTask(actObjChild.optString("task"));	//描述
							planeAct.setName(actType);
							acts.add(planeAct);
						}
					}
					
				}
			}
			notifyDataSetChanged();
			if(planeOrderDetailActModelListener != null) planeOrderDetailActModelListener.onQueryZhiJiangCompleled(code, queryResult);
		}
		if(httpPlaneYHM_QueryAction.equals(queryResult.getQuery().getAction())){//优惠码
			String code = queryResult.getApiCode();
			if("10000".equals(code)){
				Object object = queryResult.getObjectWithJsonKey("data");
				if(object != null && object instanceof JSONObject){
					JSONObject dataObj = (JSONObject)object;
				}
			}
			notifyDataSetChanged();
			// The listener receives the raw response text rather than parsed fields.
			if(planeOrderDetailActModelListener != null) planeOrderDetailActModelListener.onQueryYHMCompleled(code, queryResult.resultString);
		}
	}
	
	/**
	 * 有订单，并且没有完成, 需要验证支付结果
	 */
	public void httpPlaneCheckPayOrder() {
		// With no order on the application, nothing is sent and onCheckPayOrderStart is not
		// called.
		if (isQuerying(HttpPlaneCheckPayOrder_QueryAction)) return;
		PlaneOrder order = ((MainApplication)this.app).getOrder();
		if(order != null){
			if(planeOrderDetailActModelListener != null) planeOrderDetailActModelListener.onCheckPayOrderStart();
			
			PostMethod get = new PostMethod();
		    get.setAction(HttpPlaneCheckPayOrder_QueryAction);
		    get.setUrl(getFullUrl("paychannelpricecheck"));
		    HashMap<String,String> kvparams = new HashMap<String, String>();
		    kvparams.put("appname", getAPPNAME());
		    kvparams.put("deviceid", getDEVICEID());
		    // getPlaneUserInfo reads preferences on each call, so the token reflects the latest
		    // saved login.
		    PlaneUserInfo userinfo = PlaneLoginActModel.getPlaneUserInfo(app);
		    if(userinfo!=null){
		    	kvparams.put("token", userinfo.getToken());
		    }
		    get.setKeyValueParams(kvparams);
		    HashMap<String, String> params = new HashMap<String, String>();
		    JSONObject object = order.getPayOrderJSONObject();
		    // acttype and actparam are added only when non-empty; a promo code "ABC" becomes
		    // actparam {"code":"ABC"}.
		    if(!TextUtils.isEmpty(order.actType)){
		    	try {object.put("acttype", order.actType);} catch (JSONException e) {e.printStackTrace();}
		    }
		    
		    if(!TextUtils.isEmpty(order.getPromocode())){//优惠码
		    	try {
		    		JSONObject objPromoCode = new JSONObject();
		    		objPromoCode.put("code", order.getPromocode());
		    		object.put("actparam", objPromoCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    // The whole order body travels as one string under content, and appname, deviceid and
		    // token go through setKeyValueParams.
		    params.put("content", object.toString());
		    get.setParams(params);
		    startQuery(get);
		}
		
	}
	/**
	 * 支付 推广 话术
	 */
	public void httpPlaneZhiJiang(){
		// Returns early while a lookup is running; nothing is sent without an application order.
		if (isQuerying(httpPlaneZhiJiang_QueryAction)) return;
		PlaneOrder order = ((MainApplication)this.app).getOrder();
		if(order != null){
			GetMethod get = new GetMethod();
		    get.setAction(httpPlaneZhiJiang_QueryAction);
		    get.setUrl(getFullUrl("GetActivity"));
		    HashMap<String, String> params = new HashMap<String, String>();
		    params.put("appname", getAPPNAME());
		    params.put("deviceid", getDEVICEID());
		    params.put("orderid", order.getOrderid());
		    PlaneUserInfo userinfo = PlaneLoginActModel.getPlaneUserInfo(app);
		    if(userinfo!=null){
		    	params.put("token", userinfo.getToken());
		    }
		    get.setParams(params);
		    startQuery(get);
		}
	}
	
	/**
	 * 取消检测有无支付过
	 */
	public void cancelHttpPlaneCheckPayOrder() {
		if (isQuerying(HttpPlaneCheckPayOrder_QueryAction)) {
			cancelQuery(HttpPlaneCheckPayOrder_QueryAction);
		}
	}
	 
	/**
	 * Text of data:ump from the last pay-check response that had it.
	 */
	private String ldysRelult;
	/**
	 * 请求优惠码
	 * .../allPromoCodes?appname=xx&deviceid=xx&orderid=xx&status=1
	 */
	public void httpPlaneYHM() {
		// Sends status "1" together with the orderid of the order set through setOrder.
		if (isQuerying(httpPlaneYHM_QueryAction)) return;
		GetMethod get = new GetMethod();
	    get.setAction(httpPlaneYHM_QueryAction);
	    get.setUrl(getFullUrl("allPromoCodes"));
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("appname", getAPPNAME());
	    params.put("deviceid", getDEVICEID());
	    params.put("orderid", order.getOrderid());
	    params.put("status", "1");
	    get.setParams(params);
	    startQuery(get);
	}
	/**
	 * 联动优势支付结果
	 */
	public String getLdysRelult() {
		return ldysRelult;
	}
}
