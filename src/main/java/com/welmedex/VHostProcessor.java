/*
 * Rewrites Apache HttpClient requests whose target host is a key of V_HOST_MAP so they go to the
 * mapped host, and carries the old host name in the __vhost query parameter. The constructor
 * resolves the target host from the argument first, then from the context's target host attribute,
 * then from the request URI. It then decides once, through filter(), whether rewriting is needed,
 * and that flag is never recomputed. getHost, getRequest and getHttpContext each return either the
 * originals or rewritten values; the last two change the passed request and context in place.
 */
package com.welmedex;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 将{@link #V_HOST_MAP}中的host替换为V-Host,
 * 并把原host放入请求参数{@link #V_HOST_KEY}中,
 * {@link #VHostProcessor(HttpHost,Object,HttpContext)} 所示
 */
public class VHostProcessor<T> {

	/**
	 * Query parameter holding the replaced host name; hasReplaced also treats its presence as a
	 * sign that a request was already rewritten.
	 */
	final static String V_HOST_KEY = "__vhost";

	/**
	 * Keys are hosts to rewrite, values their replacements. isInVHostMap and getHost both match
	 * keys case-insensitively.
	 */
	public static final Map<String,String> V_HOST_MAP = new HashMap<String,String>();

	static {

		// 存放所有需要V-Host的host
        V_HOST_MAP.put("api.m.quavitia.cn","api.meituan.com");
        V_HOST_MAP.put("api.hotel.meituan.com","api.meituan.com");


	}

	/**
	 * 放置到header中的标示
	 */
	public static final Map.Entry<String,String> V_HOST_HEADER_ENTRY =
		new Map.Entry<String,String>(){

			@Override
            public String getKey(){
				// A request carrying this header name with the value below is never rewritten;
				// hasSpecialHeader compares both without regard to case.
				return "__needVhost";
			}

			@Override
            public String getValue(){
                return "notNeedVhost";
			}

			@Override
            public String setValue(String object){
				// The entry is fixed: setValue changes nothing and returns null.
				return null;
			}

			@Override
            public boolean equals(Object object){
                return this == object;
			}

			@Override
            public int hashCode(){
                return 0;
			}

		};

	/**
	 * Target host to rewrite; it stays null when neither the argument, the context nor the request
	 * URI supplies one.
	 */
	private HttpHost originalHttpHost;

	private HttpContext originalHttpContext;

	private HttpRequest originalHttpRequest;

	/**
	 * Set once at construction; while it is false every public getter returns the originals.
	 */
	private boolean needReplace = false;

	/**
	 * @param originalHttpHost
	 *     为null时,从originalHttpContext或请求中获取
	 * @param originalHttpContext
	 * @param originalRequest
	 */
	public VHostProcessor(HttpHost originalHttpHost,T originalRequest,HttpContext originalHttpContext){

		this.originalHttpHost = originalHttpHost;
		this.originalHttpContext = originalHttpContext;
		this.originalHttpRequest = (HttpRequest)originalRequest;

		// Order matters. The context is consulted before the request URI, each only while the host
		// is still null, and the flag is set last because filter() reads the resolved host.
		initOriginalHostWithHttpContext();
		initOriginalHostWithHttpRequest();

		initNeedReplace();
	}

	/**
	 * 初始化originalHttpHost
	 */
	private void initOriginalHostWithHttpContext(){

		if (originalHttpHost == null){
			if (originalHttpContext != null){

				try{
					// An attribute that is not an HttpHost throws ClassCastException, which is
					// caught and leaves the host null.
					originalHttpHost =
						(HttpHost)originalHttpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
				}
				catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 利用{@link #originalHttpRequest}初始化{@link #originalHttpHost}
	 */
	private void initOriginalHostWithHttpRequest(){

		if (originalHttpHost == null){
			if (originalHttpRequest != null){

				RequestWrapper requestWrapper = getRequestWrapper(originalHttpRequest);
				if (requestWrapper == null){
					return;
				}

				//host
				String hostStr = requestWrapper.getURI().getHost();
				if (!TextUtils.isEmpty(hostStr)){

					String scheme = requestWrapper.getURI().getScheme();
					if (!TextUtils.isEmpty(scheme)){

						// Port is -1 when the URI names none; a relative URI with no host or
						// scheme leaves the host null.
						int port = requestWrapper.getURI().getPort();
						originalHttpHost = new HttpHost(hostStr,port,scheme);

					}
				}

			}
		}
	}

    /**
     * 最终创建URI
     *
     * @param currentHost       原来的httphost
     * @param requestWrapper    原来的请求
     * @param newCurrentHost    新的httphost
     * @return                  替换host的uri
     */
    private URI createURI(HttpHost currentHost,
                          RequestWrapper requestWrapper,
                          HttpHost newCurrentHost){

        Uri originalUri = Uri.parse(requestWrapper.getOriginal().getRequestLine().getUri());
        URI queryURI = URI.create(requestWrapper.getURI().toASCIIString());
        Uri.Builder queryBuilder = Uri.parse(queryURI.toASCIIString()).buildUpon();


        if (TextUtils.isEmpty(originalUri.getHost()) && currentHost != null){
            String pathAndQuery = originalUri.toString();
            String hostPathAndQuery = currentHost.toURI() + pathAndQuery;
            originalUri = Uri.parse(hostPathAndQuery);
        }

        String uriWithoutQuery = null;
        if (TextUtils.isEmpty(originalUri.getEncodedQuery())){
            uriWithoutQuery = originalUri.toString();
        }
        else {
            uriWithoutQuery = originalUri.toString().split("\\?")[0];
        }

        String originalHostStr = null;

        if (currentHost != null){
            originalHostStr = currentHost.getHostName();
        }
        else{
            originalHostStr = originalUri.getHost();
        }

        // The query is never empty after this, so the "?" joined below always has something after
        // it.
        queryBuilder.appendQueryParameter(V_HOST_KEY,originalHostStr);

        if (currentHost != null){
            uriWithoutQuery = uriWithoutQuery.replace(currentHost.toHostString(),newCurrentHost.toHostString());
        }

        String strUri = uriWithoutQuery + "?" + queryBuilder.build().getEncodedQuery();
        URI replacedUri = URI.create(strUri);
        return replacedUri;
    }

	/**
	 * 判断该请求是否有special header
	 */
	private boolean hasSpecialHeader(){

		boolean needFilter = false;
		HttpRequest request = originalHttpRequest;
		try{

			Header[] headers = request.getAllHeaders();
			// Any matching header opts the request out; a null request throws here and is treated
			// as having no such header.
			for (Header h : headers)
			{
				if (h.getName().equalsIgnoreCase(V_HOST_HEADER_ENTRY.getKey())
					&& h.getValue().equalsIgnoreCase(V_HOST_HEADER_ENTRY.getValue())){
					return true;
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return needFilter;
	}

	/**
	 * 无论HttpRequest怎么变,会返回RequestWrapper.
	 * @param r 请求.
	 * @return 返回一个wrapper,创建失败时返回null.
	 */
	private RequestWrapper getRequestWrapper(HttpRequest r){

		RequestWrapper requestWrapper = null;
		// Anything that is not already a wrapper gets wrapped. An unparsable request line URI
		// makes the constructor throw ProtocolException and null is returned, which each caller
		// treats as nothing to check or rewrite.
		if (r instanceof RequestWrapper){
			requestWrapper = (RequestWrapper)r;
		}
		else{
			try{
				requestWrapper = new RequestWrapper(r);
			}
			catch (ProtocolException e){
				e.printStackTrace();
			}
		}
		return requestWrapper;
	}

	/**
	 * http host需要在v_host map里面
	 */
	private boolean isInVHostMap(){

		boolean filter = false;

		// With no resolved host this throws; initNeedReplace catches it and needReplace stays
		// false.
		String host = originalHttpHost.getHostName();

		for (Map.Entry w : V_HOST_MAP.entrySet()){

			String key = (String)w.getKey();
			if (key != null && key.equalsIgnoreCase(host)){
				return true;
			}

		}

		return filter;
	}

    /**
     * 判断特殊Path
     */
    private boolean isSpecialPath(){

        RequestWrapper requestWrapper = getRequestWrapper(originalHttpRequest);
        if (requestWrapper == null){
            return false;
        }

        boolean filter = false;

        String path = requestWrapper.getURI().getPath();

        if (TextUtils.isEmpty(path)){
            return filter;
        }

        // These are prefix matches, so a path such as /locate/v2 is excluded too.
        if (path.startsWith("/locate")){
            filter = true;
        }

        if (path.startsWith("/data/collect.json")){
            filter = true;
        }

        return filter;

    }

    /**
     * 不允许重复替换host
     */
    private boolean hasReplaced(){

        RequestWrapper requestWrapper = getRequestWrapper(originalHttpRequest);
        if (requestWrapper == null){
            return false;
        }

        boolean filter = false;

        URI queryURI = requestWrapper.getURI();
        Uri.Builder queryBuilder = Uri.parse(queryURI.toASCIIString()).buildUpon();

        String vHostValue = queryBuilder.build().getQueryParameter(V_HOST_KEY);

        // Any non-empty __vhost value counts, whoever added it.
        filter = !TextUtils.isEmpty(vHostValue);

        return filter;

    }

	/**
	 * 避免vhost重复请求,以及过滤不需要vhost的请求。 过滤原则：
	 *
	 *true代表过滤，不需要替换host，false不过滤，需要替换。
	 */
	private boolean filter(){

		// Short-circuits left to right. Example: a mapped host with path /v1/x, no opt-out header
		// and no __vhost yields false, so the request gets rewritten.
		return hasSpecialHeader() || !isInVHostMap() || isSpecialPath() || hasReplaced();

	}

	/**
	 * 设置不需要vhost的标志位
	 */
	private void initNeedReplace(){
		try{
			if (filter()){
				Log.e("test","filter = false");
				needReplace = false;
			}
			else{
				Log.e("test","filter = true");
				needReplace = true;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public HttpHost getHost(){

		try{

			if (!needReplace){
				return originalHttpHost;
			}
			if (originalHttpHost == null){
				return null;
			}
            String oldHostStr = originalHttpHost.getHostName();
			if (TextUtils.isEmpty(oldHostStr)){
				return originalHttpHost;
			}

			String hostStr = null;
			for (Map.Entry<String,String> w : V_HOST_MAP.entrySet()){
				// Keys match without regard to case; if several match, the last one iterated wins.
				if (w.getKey() != null && w.getKey().equalsIgnoreCase(oldHostStr)){
					hostStr = w.getValue();
				}
			}
			if (TextUtils.isEmpty(hostStr)){
				return originalHttpHost;
			}

			// Port and scheme are kept, so a mapped host on https port 443 becomes the mapped
			// value on https port 443.
			return new HttpHost(hostStr,originalHttpHost.getPort(),originalHttpHost.getSchemeName());
		}
		catch (Exception e){
		}

        return originalHttpHost;
	}

    /**
     * 返回替换host后的请求
     */
	public T getRequest(){

		try{
			if (!needReplace){
				return (T)originalHttpRequest;
			}

			// 只操作HttpRequestBase
			if (!(originalHttpRequest instanceof HttpRequestBase)){
				return (T)originalHttpRequest;
			}

			// wrapper
			RequestWrapper requestWrapper = getRequestWrapper(originalHttpRequest);
            if (requestWrapper == null){
                return (T)originalHttpRequest;
            }
            // 获得currentHost
            HttpHost currentHost = getHost();
            if (currentHost == null){
                return (T)originalHttpRequest;
            }
            ((HttpRequestBase)originalHttpRequest).setURI(createURI(originalHttpHost,requestWrapper,currentHost));
		}
		catch (Exception e){
            e.printStackTrace();
		}

		return (T)originalHttpRequest;
	}

    /**
     * 返回目标host已替换的HttpContext
     */
	public HttpContext getHttpContext(){

		try{
			if (!needReplace){
				return originalHttpContext;
			}
            // 判空
            if (originalHttpHost == null){
                return originalHttpContext;
            }

            // 获得currentHost
            HttpHost currentHost = getHost();

			// Overwrites the shared context's target host attribute, so later readers of the
			// context see the mapped host. A null context throws here, and null is returned.
			originalHttpContext.setAttribute(ExecutionContext.HTTP_TARGET_HOST,currentHost);

		}
		catch (Exception e){
			e.printStackTrace();
		}

		return originalHttpContext;
	}
}
