/*
 * Submits a new password with a user name and a verification code, and reports the server's answer
 * through PasswordCallback. submitPassword queues one request with the app name and device id in
 * the URL and a JSON content field holding device id, user name, code and password. onQueryResult
 * handles the reply on a new thread. It calls the callback with an empty message on "10000" or
 * with data:msg otherwise, then notifies attached activities.
 */
package com.quavitia.model.plane;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.query.SimpleQueryInfo;

public class PlaneSetPasswordModel extends KxActModel {

    private PasswordCallback callback;

    /**
     * Called from a background thread, so an implementation that touches views has to move that
     * work to the UI thread.
     */
    public interface PasswordCallback {

        void onPasswordSet(String errorMessage, String apiCode);
    }

    /**
     * Registers the PasswordCallback; a later call replaces the earlier one.
     */
    public void setDownloadListener(PasswordCallback callback) {
        this.callback = callback;
    }

    public PlaneSetPasswordModel(KxApplication _app) {
        super(_app);
    }

    @Override
    protected void onQueryResult(QueryResponse response) {
        super.onQueryResult(response);
        final QueryResponse rsp = response;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("PlaneSetPasswordActModel.HttpPlaneSetPassword_QueryAction"
                        .equals(rsp.getParser().getAction())) {
                    String apiCode = rsp.getApiCode();
                    if ("10000".equals(apiCode)) {
                        if (callback != null) {
                            callback.onPasswordSet("", apiCode);
                        }
                    } else {
                        // On failure the text is read from data:msg and passed along with the
                        // code, so the caller can both show it and branch on the code.
                        String errorMessage = (String) rsp.getByPath("data:msg");
                        if (callback != null) {
                            callback.onPasswordSet(errorMessage, apiCode);
                        }
                    }
                    // Notifies after the callback, for success and failure alike.
                    notifyActivityAttached();
                }
            }
        }).start();
    }

    public void submitPassword(String userName, String veriCode, String userPassword) {
        String action = "PlaneSetPasswordActModel.HttpPlaneSetPassword_QueryAction";
        // A second call while this action is still pending is dropped, so the caller gets one
        // callback per queued request.
        if (!hasQuery(action)) {
            SimpleQueryInfo queryInfoImpl = new SimpleQueryInfo();
            queryInfoImpl.setAction(action);
            queryInfoImpl.setUrl(buildUrlPrefix("usercentersetpass"));

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("appname", getAppName());
            paramsMap.put("deviceid", getDefaultChannel());
            // Only the app name and device id go into the URL string; the credentials travel in
            // the content field below.
            queryInfoImpl.buildParamString(paramsMap);

            HashMap<String, String> params = new HashMap<String, String>();
            JSONObject json = new JSONObject();
            try {
                json.put("deviceid", getDefaultChannel());
                json.put("uname", userName);
                json.put("verification", veriCode);
                json.put("pass", userPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("content", json.toString());
            queryInfoImpl.setParams(params);
            addQuery(queryInfoImpl);
        }
    }

}
