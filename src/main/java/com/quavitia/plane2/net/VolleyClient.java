package com.quavitia.plane2.net;

import android.content.Context;

import com.android.volley.l;
import com.android.volley.m;
import com.android.volley.r;
import com.android.volley.toolbox.i;
import com.android.volley.toolbox.j;
import com.quavitia.plane2.net.bean.NamedItem;

import java.util.HashMap;

public class VolleyClient implements ResponseCallbacks
{

    protected Context context;

    protected l requestQueue;

    /**
     * A null queue falls back to the one from j.a(context). Otherwise the given queue is used as
     * is, so several clients can share one queue.
     */
    public VolleyClient(Context context, l queue)
    {
        this.context = context;
        if (queue == null)
        {
            this.requestQueue = j.a(context);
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
    public <T> NamedItem request(String s, HashMap<String, String> hashmap, final ResponseCallbacks.ResponseListener<String> responselistener)
    {
        // The hashmap argument is not read here. Only the URL reaches the request.
        i stringrequest = new i(s, new m.b<String>() {

            @Override
            public void a(String s1)
            {
                responselistener.onSuccess(s1);
            }
        }, new m.a_2() {

            @Override
            public void a(r error)
            {
                // Every failure is reported as the fixed text "error", so callers cannot tell
                // causes apart.
                responselistener.onError("error");
            }
        });
        stringrequest.c();
        // Returns right after queueing. The listener fires later, once the queue delivers the
        // response.
        requestQueue.a(stringrequest);
        return null;

    }

}
