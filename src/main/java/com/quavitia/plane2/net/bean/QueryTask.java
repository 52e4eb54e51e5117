package com.quavitia.plane2.net.bean;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.quavitia.plane2.controller.FeatureFlags;
import com.quavitia.plane2.net.ResponseCallbacks;
import com.quavitia.plane2.net.VolleyClient;
import com.quavitia.plane2.utils.UrlBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * One HTTP call whose JSON reply is parsed into a QueryResponse and handed to the callback. Set
 * the action and callback before startGetRequest.
 */
public class QueryTask<T>
{

    private String                     url;

    private CallBack<T>                callback;

    private String                     action;

    private VolleyClient               client;

    private QueryResponse<T>           response;

    private String                     data;

    public final int                   modeDefault   = 0;

    public final int                   modeAlternate = 1;

    public int                         mode          = modeDefault;

    private HashMap<String, String>    paramMap      = new HashMap<String, String>();

    private Gson               gson          = new Gson();

    public void startGetRequest(final Context context, final Type type)
    {
        if (FeatureFlags.useDebugMode)
        {
            Log.i("QueryTask", "url=" + url);
        }

        // The client is created on the first request and reused by later calls on the same task.
        if (client == null)
        {
            client = new VolleyClient(context);
        }

        client.request(url, paramMap, new ResponseCallbacks.ResponseListener<String>()
        {

            @Override
            public void onSuccess(String data)
            {
                // This runs for every successful reply, so the data and response fields hold only
                // the latest one.
                handleResponse(data);
            }

            void handleResponse(String dataStr)
            {
                data = dataStr;
                if (FeatureFlags.useDebugMode)
                {
                    Log.i("QueryTask", "data=" + data);
                }
                // The type passed to startGetRequest must describe QueryResponse of T, since the
                // parsed result is given to CallBack as one.
                response = gson.fromJson(dataStr, type);
                // callback is called without a null check. setResponseCallBack must come before the reply
                // arrives.
                callback.onSuccess(response);
            }

            @Override
            public void onError(String message)
            {
                // The message comes straight from VolleyClient, which always passes "error".
                callback.onErrorResponse(message);
            }
        });
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setResponseCallBack(CallBack<T> callback)
    {
        this.callback = callback;
    }

    public void setAction(String action)
    {
        this.action = action;
        // This rebuilds and replaces the URL, so any URL set earlier through setUrl is
        // overwritten.
        this.setUrl(UrlBuilder.buildUrlWithParams(this.action, paramMap));
    }

    public interface CallBack<T>
    {
        public void onSuccess(QueryResponse<T> data);

        public void onErrorResponse(String message);
    }
}
