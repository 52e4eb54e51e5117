/*
 * DefaultHttpClient whose two constructors forward to the matching base constructors. It adds a
 * helper that registers a CandyHttpRequestInterceptor and an execute variant bound to the base
 * implementation.
 */
package com.welmedex;

import android.content.Context;

import com.meituan.android.common.candy.CandyHttpRequestInterceptor;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * 可添加Candy请求拦截器的DefaultHttpClient
 */
public class VHostHttpClient extends DefaultHttpClient{

    /**
     * @see DefaultHttpClient#DefaultHttpClient(ClientConnectionManager, HttpParams)
     */
    public VHostHttpClient(ClientConnectionManager conman, HttpParams params){
        super(conman,params);
    }

    /**
     * @see DefaultHttpClient#DefaultHttpClient(HttpParams)
     */
    public VHostHttpClient(HttpParams params){
        super(params);
    }

    public void addCandyHttpRequestInterceptor(Context context){
        // Each call adds another interceptor instance, so calling it twice runs the interceptor
        // twice per request.
        addRequestInterceptor(new CandyHttpRequestInterceptor(context));
    }

    /**
     * 直接调用父类的execute,不经过子类覆盖的execute
     *
     * @see DefaultHttpClient#execute(HttpUriRequest)
     */
    public HttpResponse guardExecute(HttpUriRequest request) throws IOException{

        // Request interceptors registered on the client still run here, because they belong to the
        // base execute pipeline.
        return super.execute(request);
    }

}
