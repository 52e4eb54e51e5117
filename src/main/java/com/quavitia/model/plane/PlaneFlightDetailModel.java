/*
 * Fetches one flight's OTA detail by a sign value and exposes the parsed result through
 * getFlightDetail. loadFlightDetail clears the previous detail and refreshes the view before it
 * queues the request. A screen reading the getter therefore sees null until a 10000 reply arrives
 * and onQueryResult parses it. cancelLoad drops a pending request.
 */
package com.quavitia.model.plane;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.QueryInfoImpl;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.model.plane.bean.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class PlaneFlightDetailModel extends KxActModel {

	/**
	 * Null before the first load, during a load, and after any reply that has no JSON object under
	 * data.
	 */
	private PlaneTicketInfo flightDetail;
	public PlaneTicketInfo getFlightDetail() {
		return flightDetail;
	}

	private FlightDetailCallback listener;
	public PlaneFlightDetailModel(KxApplication app) {
		super(app);
	}
	
	@Override
	protected void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		if ("PlaneFlightDetailActModel.HttpPlaneOtaDetail_QueryAction".equals(response.getParser().getAction())) {
			
			String code = response.getApiCode();
			if("10000".equals(code)){
				Object dataObj = response.getByPath("data");
				if (dataObj != null && dataObj instanceof JSONObject) {
					JSONObject jsonObj = (JSONObject) dataObj;
					flightDetail = new PlaneTicketInfo();
					flightDetail.parseJson(jsonObj);
				}		
			}
			// Here the listener runs before notifyActivityAttached, and it is told the code even
			// when parsing was skipped.
			if (listener != null) {
				listener.onFlightDetailResult(code);
			}
			notifyActivityAttached();
		}
	}
	
	public void setDownloadListener(FlightDetailCallback listener) {
		this.listener = listener;
	}
	
	public void loadFlightDetail(String sign){
		// Cleared even when a request is already pending and no new one is queued below.
		flightDetail = null;
		notifyActivityAttached();
		if(!hasQuery("PlaneFlightDetailActModel.HttpPlaneOtaDetail_QueryAction")){
			QueryInfoImpl qi = new QueryInfoImpl();
			qi.setAction("PlaneFlightDetailActModel.HttpPlaneOtaDetail_QueryAction");
			qi.setUrl(buildUrlPrefix("getOTADetail"));
			
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("appname", getAppName());
			paramsMap.put("deviceid", getDefaultChannel());
			UserInfo user = PlaneLoginModel.loadSavedUser(app);
			if (user != null) {
				paramsMap.put("token", user.getToken());
			}
			paramsMap.put("sign", sign);
			
			qi.setParams(paramsMap);
			
			addQuery(qi);
		}
	}
	/**
	 * 取消加载航班详情
	 */
	public void cancelLoad(){
		// Removing only when present makes repeated calls harmless.
		if(hasQuery("PlaneFlightDetailActModel.HttpPlaneOtaDetail_QueryAction")){
			removeQuery("PlaneFlightDetailActModel.HttpPlaneOtaDetail_QueryAction");
		}
	}
	
	public interface FlightDetailCallback {
		void onFlightDetailResult(String code);
	}
}
