/*
 * Requests the lists of banks usable for two payment channels from the server's getBanklist
 * endpoint. Each channel uses its own query action, and a request is not queued while one with the
 * same action is pending. Every query result ends with the attached activity being notified.
 */
package com.quavitia.model.plane;

import java.util.HashMap;

import org.json.JSONObject;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.core.query.QueryResponse;

/**
 * 支付宝及LDYS支付可用银行列表查询
 */
public class PlaneBankModel extends KxActModel {
	/**
	 * 构造函数
	 * @param app
	 */
	public PlaneBankModel(KxApplication app) {
		super(app);
	}
	public void queryAlipayBanks(){
		// The hasQuery guard keeps a second tap from queueing a duplicate request while the first
		// is still outstanding.
		if(!hasQuery("PlaneSelectBankModel.HttpQueryAlipayBank_QueryAction")){
			QueryInfoImpl info = new QueryInfoImpl();
			info.setAction("PlaneSelectBankModel.HttpQueryAlipayBank_QueryAction");
			info.setUrl(buildUrlPrefix("getBanklist"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			// The type parameter set to ali is what selects this channel's bank list; the LDYS
			// request instead sends a version code in v.
			params.put("type", "ali");
			info.setParams(params);
			addQuery(info);
		}
		
	}
	public void queryLdysBanks(String versionCode){
		if(!hasQuery("PlaneSelectBankModel.httpQueryLDYSBank_QueryAction")){
			QueryInfoImpl info = new QueryInfoImpl();
			info.setAction("PlaneSelectBankModel.httpQueryLDYSBank_QueryAction");
			info.setUrl(buildUrlPrefix("getBanklist"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAppName());
			params.put("deviceid", getDefaultChannel());
			params.put("v", versionCode);
			info.setParams(params);
			addQuery(info);
		}
	}
	
	@Override
	protected void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		if("10000".equals(response.getApiCode())){
			Object data = response.getByPath("data");
			if(data!=null && data instanceof JSONObject){
				JSONObject json = (JSONObject)data;
				
				
			}
		}
		// Runs for every response, whatever the API code, so the attached activity is always told
		// that the request finished.
		notifyActivityAttached();
	}

}
