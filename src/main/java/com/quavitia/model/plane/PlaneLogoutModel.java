/*
 * Sends a logout request and handles its reply. requestLogout queues one query with the app name
 * and device id in the URL, a JSON content field, and the saved token when a user is stored. On a
 * new thread, onQueryResult clears the saved user and broadcasts the logout when the code is
 * "10000". Attached activities are notified after every reply to this action, whatever its code.
 */
package com.quavitia.model.plane;

import android.content.Intent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;
import com.quavitia.model.plane.bean.UserInfo;

public class PlaneLogoutModel extends KxActModel {

    public PlaneLogoutModel(KxApplication _app) {
        super(_app);
    }

    @Override
    protected void onQueryResult(QueryResponse response) {
        super.onQueryResult(response);
        // Copied into a final local so that the anonymous Runnable can read it.
        final QueryResponse rsp = response;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("PlaneUserCenterMoreActModel.HttpPlaneLogout_QueryAction"
                        .equals(rsp.getParser().getAction())) {
                    String apiCode = rsp.getApiCode();
                    // The saved user is cleared before the broadcast goes out, so receivers
                    // already find no stored user.
                    if ("10000".equals(apiCode)) {
                        PlaneLoginModel.clearSavedUser(app);
                        
                        Intent intent = new Intent("PlaneUserCenterMoreActModel.PlaneLogoutBroadcast");
                        app.sendBroadcast(intent);
                    }
                    notifyActivityAttached();
                }
            }
        }).start();
    }

    public void requestLogout() {
        String action = "PlaneUserCenterMoreActModel.HttpPlaneLogout_QueryAction";
        // While a logout query with this action is still pending, another call does nothing.
        if (!hasQuery(action)) {
            SimpleQueryInfo queryInfoImpl = new SimpleQueryInfo();
            queryInfoImpl.setAction(action);
            queryInfoImpl.setUrl(buildUrlPrefix("usercenterlogout"));

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("appname", getAppName());
            paramsMap.put("deviceid", getDefaultChannel());
            queryInfoImpl.buildParamString(paramsMap);

            HashMap<String, String> params = new HashMap<String, String>();
            JSONObject json = new JSONObject();
            try {
                json.put("deviceid", getDefaultChannel());
                UserInfo userInfo = PlaneLoginModel.loadSavedUser(app);
                // The token is a separate form field beside content, not part of the JSON. With no
                // saved user it is left out.
                if (userInfo != null) {
                    params.put("token", userInfo.getToken());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("content", json.toString());
            queryInfoImpl.setParams(params);
            addQuery(queryInfoImpl);
        }
    }
}
