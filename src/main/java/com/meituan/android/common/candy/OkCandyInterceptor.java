/*
 * Passes each OkHttp request through the CandyUtils processor for its method (POST, GET or any
 * other), handing it the URI, body bytes, User-Agent, content type and a copy of the request's
 * headers. When the processor returns a new URI, the request is rebuilt against it and given
 * whatever headers were left in mHttpHeaders. When it returns null, the request proceeds as it
 * was, apart from a POST body being rebuilt from its bytes.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

/**
 * okttp CandyInterceptor
 *
 */
public class OkCandyInterceptor implements Interceptor {

    private final Context mContext;

    public OkCandyInterceptor(Context context) {
        this.mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read only when a new URI comes back; its entries are appended with addHeader, so they
        // sit beside any existing header of the same name instead of replacing it.
        Map<String, String> mHttpHeaders = new HashMap<String, String>();
        //extract original content-type and all headers
        Map<String, String> oriMHttpHeaders = new HashMap<String, String>();
        String userAgent = request.header("User-Agent");
        //get the Content-Type of the HTTP request
        String contentType = "";
        RequestBody requestBody = request.body();
        if(requestBody != null){
            MediaType mediaType = requestBody.contentType();
            if(mediaType != null){
                contentType = mediaType.toString();
            }
        }
        // The body's media type wins and the Content-Type header is the fallback; contentType ends
        // up null when neither exists.
        if(TextUtils.isEmpty(contentType)){
            contentType = request.header("Content-Type");
        }
        URI newUri = null;

        initOriginalHeaders(oriMHttpHeaders,request);
        //process post or get method;
        if(request.method().equalsIgnoreCase("post")){
            Buffer buffer = new Buffer();
            // Writing the body into a buffer consumes it, so the request is rebuilt below from the
            // same bytes and the body sent downstream is exactly what the processor saw.
            request.body().writeTo(buffer);
            byte[] postData = buffer.readByteArray();
            newUri = CandyUtils.candyProcessorPost(mContext,request.uri(),postData,userAgent,contentType,mHttpHeaders,oriMHttpHeaders);
            request = request.newBuilder()
                    .post(RequestBody.create(request.body().contentType(), postData))
                    .build();
        }else if(request.method().equalsIgnoreCase("get")){
            newUri = CandyUtils.candyProcessorGet(mContext,request.uri(),userAgent,contentType,mHttpHeaders);
        }else{
            byte[] postData = null;
            // A body of unknown length reports -1 and, like an empty one, reaches the processor as
            // null.
            if(request.body() != null && request.body().contentLength() > 0){
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                postData = buffer.readByteArray();
            }
            newUri = CandyUtils.candyProcessorOther(mContext,request.uri(),postData,userAgent,contentType,mHttpHeaders,request.method(),oriMHttpHeaders);
        }

        Response response = null;
        if(newUri == null){
            response = chain.proceed(request);
        }else{
            // Re-parsing the ASCII form percent-encodes any non-ASCII characters before the URI
            // becomes a URL.
            Request.Builder builder = request.newBuilder()
                    .url(URI.create(newUri.toASCIIString()).toURL());
            for(Map.Entry<String,String> entry:mHttpHeaders.entrySet()){
                builder.addHeader(entry.getKey(),entry.getValue());
            }
            request = builder.build();
            response = chain.proceed(request);
        }
        return response;
    }

    /**
     * 初始化原有header
     */
    private void initOriginalHeaders( Map<String,String> oriMHttpHeaders, Request request) {
        int headerCount = request.headers().size();
        for(int i=0;i<headerCount;i++){
            // A header name that occurs several times keeps only its last value, since each put
            // overwrites the one before.
            oriMHttpHeaders.put(request.headers().name(i),request.headers().value(i));
        }
    }
}
