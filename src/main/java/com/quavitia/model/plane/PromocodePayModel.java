/*
 * Handles two query responses after payment: a list of promo-code questions and a check of the
 * order's payment status. A pay check answered with 10000 or 50001 updates the payment info in the
 * application's search params. The attached activity and the PayCheckListener are then told, with
 * the API code and the response.
 */
package com.quavitia.model.plane;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付完成后的优惠券数据初始化,支付结果查询通知使用
 */
public class PromocodePayModel extends KxActModel{
	private PayCheckListener listener;
	public PromocodePayModel(KxApplication app) {
		super(app);
	}
	public void onStatus(String s) {
		
	}
	public void onReset() {
		
	}
	
	@Override
	protected void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		String action = response.getParser().getAction();
		if("MyPromocodePayModel.BROADCAST_QUERY_ACTION_YOUHUIMA_QUESTION".equals(action)){
			if("10000".equals(response.getApiCode())){
				// The cast assumes data is a JSON array or absent; a null value skips the loop.
				JSONArray array = (JSONArray) response.getByPath("data");
				if(array!=null){
					List<String> questions = new ArrayList<String>();
					for(int i=0;i<array.length();++i){
						JSONObject json = array.optJSONObject(i);
						// Each entry is joined as its ask value, an underscore, then its question
						// value.
						questions.add(json.optString("ask") + "_" + json.optString("question"));
					}
				}
			}
		}
		
		if("MyPromocodePayModel.HttpPlaneCheckPayOrder_QueryAction".equals(action)){
			// Both 10000 and 50001 carry payment data, so either one refreshes the stored payment
			// info.
			if("10000".equals(response.getApiCode()) || "50001".equals(response.getApiCode())){
				Object data = response.getByPath("data");
				if(data != null && data instanceof JSONObject){
					JSONObject json = (JSONObject)data;
					((MainApplication)app).getSearchParams().updatePaymentInfo(json);
				}
			}
			// Notification and the listener run for every pay-check response, whatever the code,
			// so callers always learn that the check finished.
			notifyActivityAttached();
			if(listener!=null){
				listener.onPayChecked(response.getApiCode(), response);
			}
		}
	}
	
	public void setListener(PayCheckListener listener) {
		this.listener = listener;
	}
	public interface PayCheckListener {
		public void onPayChecked(String apiCode,QueryResponse response);
	}
}
