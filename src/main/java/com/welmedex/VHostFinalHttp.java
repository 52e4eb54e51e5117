/*
 * FinalHttp subclass that overrides the asynchronous and synchronous send methods. Both overrides
 * pass every argument unchanged to FinalHttp, so requests behave exactly as with the base class.
 */
package com.welmedex;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 *  以下是几个经常使用的拦截点
 *  @see FinalHttp#sendRequest(DefaultHttpClient, HttpContext, HttpUriRequest, String, AjaxCallBack)
 *  @see FinalHttp#sendSyncRequest(DefaultHttpClient, HttpContext, HttpUriRequest, String)
 *
 * 使用方式
 *
 * FinalHttp finalHttp = new VHostFinalHttp();
 * finalHttp.configCookieStore(store);
 *
 */
public class VHostFinalHttp extends FinalHttp{

    /**
     * The same client, context and request objects are forwarded, so any change made to them here
     * takes effect before FinalHttp sends the request.
     */
    @Override protected <T> HttpHandler<T> sendRequest(DefaultHttpClient client,
        HttpContext httpContext,HttpUriRequest uriRequest,String contentType,AjaxCallBack<T> callBack){

        return super.sendRequest(client,httpContext,uriRequest,contentType,callBack);
    }

    @Override protected Object sendSyncRequest(DefaultHttpClient client,HttpContext httpContext,
        HttpUriRequest uriRequest,String contentType){

        return super.sendSyncRequest(client,httpContext,uriRequest,contentType);
    }

}
