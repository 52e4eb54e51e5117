/*
 * Turns the response of the contacts query into Contact objects stored on the MainApplication.
 * Code 10000 with an array replaces the stored list. Code 10001 clears it. The attached activity
 * is notified only for the contacts action.
 */
package com.quavitia.model.plane;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.plane2.app.MainApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的联系人列表数据初始化
 */
public class PlaneContactsModel extends KxActModel{

	public PlaneContactsModel(KxApplication app) {
		super(app);
	}

	@Override
	protected void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		
		// Responses to other actions pass through the superclass only and trigger no notification
		// here.
		if("PlaneCommitOrderActModel.HttpPlaneContacts_QueryAction".equals(response.getParser().getAction())){
			String apiCode = response.getApiCode();
			if("10000".equals(apiCode)){
				ArrayList<Contact> items = new ArrayList<Contact>();
				Object data = response.getByPath("data");
				if(data!=null && data instanceof JSONArray){
					JSONArray array = (JSONArray)data;
					JSONObject json;
					for(int i=0;i<array.length();++i){
						json = array.optJSONObject(i);
						// optJSONObject returns null for an entry that is not an object, so
						// Contact receives whatever the array holds at each index.
						Contact item = new Contact(json);
						items.add(item);
					}
					((MainApplication)app).setContacts(items, true);
				}
			}else if("10001".equals(apiCode)){
				((MainApplication)app).getContacts().clear();
			}
			notifyActivityAttached();
		}
		
	}
	
	
}
