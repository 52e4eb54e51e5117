/*
 * Model that fetches the promo codes available for the application's current order and keeps them
 * in codelsit for display. httpPlaneYHM sends the GET request, and onQueryCompleled refills the
 * list on success and then tells the listener whether it succeeded, passing the raw configact_gxcx
 * text.
 */
package com.quavitia.model.plane;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.plane.adapter.MyYouHuiMaListAdapter;
import com.quavitia.plane.adapter.MyYouHuiMaListAdapter.ActCode;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MyYouHuiCodelistModel extends KxActModel {
	public static final String httpPlaneYHM_QueryAction = "MyYouHuiCodelistModel.httpPlaneYHM_QueryAction";
	/**
	 * Text form of data:configact_gxcx from the latest reply, or null when that key is absent.
	 */
	private String coderesult;
	/**
	 * Cleared and rebuilt on each reply with code 10000; left unchanged for any other code.
	 */
	public ArrayList<ActCode> codelsit = new ArrayList<MyYouHuiMaListAdapter.ActCode>();

	public MyYouHuiCodelistModel(KxApplication app) {
		super(app);
	}

	/**
	 * Registers the listener called after each code-list reply; passing null silences it.
	 */
	public void setMyPromocodePayModelListener(MyYouHuiCodelistModelListener myYouHuiCodelistModelListener) {
		this.myYouHuiCodelistModelListener = myYouHuiCodelistModelListener;
	}

	public interface MyYouHuiCodelistModelListener {
		public void onQueryCodelistComplete(boolean isSuccess, String codeResult);
	}

	private MyYouHuiCodelistModelListener myYouHuiCodelistModelListener;

	@Override
	protected void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		String action = queryResult.getQuery().getAction();

		String code = queryResult.getApiCode();
		if (action.equals(httpPlaneYHM_QueryAction)) {
			boolean succ = false;
			// coderesult is set before the code is checked, so a failed reply still passes along
			// whatever configact_gxcx text came back.
			Object gxcx = queryResult.getObjectWithJsonKey("data:configact_gxcx");
			coderesult = gxcx == null ? null : gxcx.toString();

			if ("10000".equals(code)) {
				succ = true;
				JSONArray arr = (JSONArray) queryResult.getObjectWithJsonKey("data:configact_gxcx:data");
				codelsit.clear();
				// An entry missing any of price, code, start or end throws JSONException at
				// getString and is skipped, so the list can be shorter than the array.
				for (int i = 0; i < arr.length(); i++) {
					ActCode tmp = new ActCode();
					try {
						tmp.price = arr.getJSONObject(i).getString("price");
						tmp.code = arr.getJSONObject(i).getString("code");
						tmp.start = arr.getJSONObject(i).getString("start");
						tmp.end = arr.getJSONObject(i).getString("end");
						codelsit.add(tmp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			// Called on failure too, with succ false, so the caller can stop waiting either way.
			if (myYouHuiCodelistModelListener != null) {
				myYouHuiCodelistModelListener.onQueryCodelistComplete(succ, coderesult);
			}
		}
	}

	public void httpPlaneYHM() {
		PlaneOrder order = ((MainApplication) app).getOrder();

		// A second call while the request is still running is ignored, and so is a call while the
		// application has no current order.
		if (!isQuerying(httpPlaneYHM_QueryAction) && order != null) {
			GetMethod q = new GetMethod();
			q.setAction(httpPlaneYHM_QueryAction);
			q.setUrl(getFullUrl("allPromoCodes"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid", getDEVICEID());

			params.put("orderid", order.getOrderid());
			params.put("status", "1");
			q.setParams(params);
			startQuery(q);
		}

	}

}
