/*
 * Model for the payment check of the application's current order: it posts the order's pay JSON,
 * extended with activity type and promo code, and stores the returned payment data back on that
 * order. The reply comes through onQueryCompleled, which updates the order, calls
 * notifyDataSetChanged and then the listener. The same dispatch also turns a question reply into a
 * list of strings.
 */
package com.quavitia.model.plane;

import android.text.TextUtils;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.PostMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlaneUserInfo;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPromocodePayModel extends KxActModel {
	private static final String BROADCAST_QUERY_ACTION_YOUHUIMA_QUESTION = "MyPromocodePayModel.BROADCAST_QUERY_ACTION_YOUHUIMA_QUESTION";
	private static final String BROADCAST_QUERY_ACTION_YOUHUIMA_TONGJI_LOG = "MyPromocodePayModel.BROADCAST_QUERY_ACTION_YOUHUIMA_TONGJI_LOG";
	private static final String HttpPlaneCheckPayOrder_QueryAction = "MyPromocodePayModel.HttpPlaneCheckPayOrder_QueryAction";

	public MyPromocodePayModel(KxApplication app) {
		super(app);
	}

	public void httpUpdateYHMTongjiLog(String reason) {

	}

	public void httpUpdateYHMQusetion() {
		
	}

	@Override
	protected void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		String action = queryResult.getQuery().getAction();
		if(BROADCAST_QUERY_ACTION_YOUHUIMA_QUESTION.equals(action)){
			if("10000".equals(queryResult.getApiCode())){
				JSONArray array = (JSONArray) queryResult.getObjectWithJsonKey("data");
				if(array!=null){
					List<String>  listQuestion = new ArrayList<String>();
					for(int i=0;i<array.length();i++){
						JSONObject obj = array.optJSONObject(i);
						// Each entry is joined as ask, underscore, question; {ask:"A",
						// question:"Q"} gives "A_Q", and a missing key contributes an empty string
						// through optString.
						listQuestion.add(obj.optString("ask")+"_"+obj.optString("question"));
					}
				}
			}
		}
		if(HttpPlaneCheckPayOrder_QueryAction.equals(action)){
			// Codes 10000 and 50001 both carry payment data; only a JSONObject under data replaces
			// the order's stored result, anything else leaves it as it was.
			if("10000".equals(queryResult.getApiCode())||"50001".equals(queryResult.getApiCode())){
				Object object = queryResult.getObjectWithJsonKey("data");
				if(object!=null&&object instanceof JSONObject){
					JSONObject obj = (JSONObject) object;
					((MainApplication)app).getOrder().setPayResultDataJSONObject(obj);
				}
			}
			// Reached for every reply code, so listeners also learn of failures and receive the
			// raw apiCode to decide on.
			notifyDataSetChanged();
			if(myPromocodePayModelListener!=null){
				myPromocodePayModelListener.onCheckPayOrderCompleled(queryResult.getApiCode(), queryResult);
			}
		}
	}
	
	/**
	 * Ignored while a check is in flight or when the application holds no order. Identity fields
	 * go as key-value params and the order itself as a JSON string under content.
	 */
	public void httpPlaneCheckPayOrder(){
		if (!isQuerying(HttpPlaneCheckPayOrder_QueryAction)) {
			PlaneOrder order = ((MainApplication) app).getOrder();
			if (order != null) {
				PostMethod q = new PostMethod();
				q.setAction(HttpPlaneCheckPayOrder_QueryAction);
				q.setUrl(getFullUrl("paychannelpricecheck"));
				HashMap<String, String> kvparams = new HashMap<String, String>();
				kvparams.put("appname", getAPPNAME());
				kvparams.put("deviceid", getDEVICEID());
				PlaneUserInfo info = PlaneLoginActModel.getPlaneUserInfo(app);
				if (info != null) {
					kvparams.put("token", info.getToken());
				}
				q.setKeyValueParams(kvparams);
				HashMap<String, String> params = new HashMap<String, String>();
				// acttype and actparam are added only when set; a JSONException is printed and the
				// request is still sent without that field.
				JSONObject object = order.getPayOrderJSONObject();
				if(!TextUtils.isEmpty(order.actType)){
					try {
						object.put("acttype", order.actType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The promo code is nested, so code "ABC" is sent as actparam {"code":"ABC"}.
				if(!TextUtils.isEmpty(order.getPromocode())){
					try {
						JSONObject objPromoCode = new JSONObject();
						objPromoCode.put("code", order.getPromocode());
						object.put("actparam", objPromoCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				params.put("content", object.toString());
				q.setParams(params);
				startQuery(q);
			}
		}
	}
	
	/**
	 * onCheckPayOrderCompleled is called from onQueryCompleled after notifyDataSetChanged, with
	 * the reply's apiCode and full result.
	 */
	public interface MyPromocodePayModelListener {
		public void onCheckPayOrderCompleled(String apiCode, QueryResult queryResult);

		public void onCheckOrderStatusCompleled(List listCheck);
	}

	/**
	 * Null until set; while null, check results only update the order and notify data changes.
	 */
	private MyPromocodePayModelListener myPromocodePayModelListener;

	public void setMyPromocodePayModelListener(MyPromocodePayModelListener myPromocodePayModelListener) {
		this.myPromocodePayModelListener = myPromocodePayModelListener;
	}

}
