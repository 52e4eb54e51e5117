package com.quavitia.plane2.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quavitia.plane2.net.bean.NamedItem;

import java.util.HashMap;

public class VolleyClient implements ResponseCallbacks
{

    protected Context context;

    protected RequestQueue requestQueue;

    /**
     * A null queue falls back to the one from Volley.newRequestQueue(context). Otherwise the given queue is used as
     * is, so several clients can share one queue.
     */
    public VolleyClient(Context context, RequestQueue queue)
    {
        this.context = context;
        if (queue == null)
        {
            this.requestQueue = Volley.newRequestQueue(context);
        }
        else
        {
            this.requestQueue = queue;
        }
    }

    /**
     * Same as passing a null queue.
     */
    public VolleyClient(Context context)
    {
        this(context, null);
    }

    // Always returns null; the result is delivered through the listener.
    public <T> NamedItem request(String url, HashMap<String, String> params, final ResponseCallbacks.ResponseListener<String> listener)
    {
        // The params argument is not read here. Only the URL reaches the request.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response)
            {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Every failure is reported as the fixed text "error", so callers cannot tell
                // causes apart.
                listener.onError("error");
            }
        });
        // Returns right after queueing. The listener fires later, once the queue delivers the
        // response.
        requestQueue.add(request);
        return null;

    }

}
