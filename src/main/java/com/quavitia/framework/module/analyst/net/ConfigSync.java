/*
 * Fetches fresh collection settings and stores them for the next AnalystConfig.load. init must
 * supply the context and config before fetchConfig, since both live in static fields. fetchConfig
 * issues a GET to the config URL through HttpTask. When the reply's apicode equals
 * Constants.RESPONSE_OK, it saves the reply's "data" object. The in-memory config is left
 * unchanged.
 */
package com.quavitia.framework.module.analyst.net;

import android.content.Context;

import com.quavitia.framework.app.Constants;
import com.quavitia.framework.module.analyst.config.AnalystConfig;
import com.quavitia.framework.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSync {

    private static ConfigSync instance;
    private static AnalystConfig config;
    private static Context context;

    public static void init(Context appContext, AnalystConfig analystConfig) {
        config = analystConfig;
        context = appContext;
    }

    public static ConfigSync getInstance() {
        if (instance == null) {
            instance = new ConfigSync();
        }
        return instance;
    }

    public void fetchConfig() {
        // Without a network nothing is sent and no callback runs.
        if (NetworkUtils.isNetworkAvailable(context)) {
            HttpTask httpTask = new HttpTask(config, new HttpTask.ResponseCallback() {

                @Override
                public void onResult(boolean success, String responseBody) {
                    if (success) {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            int apiCode = json.getInt("apicode");
                            if (Constants.RESPONSE_OK == apiCode) {
                                config.save(context, json.getJSONObject("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, config.getConfigUrl());
            // Mode 102 makes HttpTask send a GET with no body.
            httpTask.setMode(102);
            httpTask.execute();
        }
    }
}
