package com.dianping.monitor;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavitia.core.util.Logs;
import com.quavitia.framework.app.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.RequestLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Interceptor to log the request and response.
 * 
 * 
 */
public class MonitorInterceptor implements HttpRequestInterceptor,
		HttpResponseInterceptor {
	private final JsonParser parser = new JsonParser();
	private String[] ignoredPrefixes = new String[] {};
	/**
	 * Pairs each request with its response by HttpContext. An entry stays here until a response
	 * arrives for the same context or the context is no longer referenced.
	 */
	private Map<HttpContext, RequestRecord> pending;
	private CatdotMonitor reporter;

	public MonitorInterceptor(Context context) {
		reporter = new CatdotMonitor(context);
		pending = new WeakHashMap<HttpContext, RequestRecord>();
	}

	@Override
	public void process(HttpRequest request, HttpContext context) {
		RequestRecord record = new RequestRecord();
		record.startTime = System.currentTimeMillis();

		// normalize the command
		URI uri = null;
		if (request instanceof HttpUriRequest) {
			uri = ((HttpUriRequest) request).getURI();
		} else {
			RequestLine requestLine = request.getRequestLine();
			try {
				uri = new URI(requestLine.getUri());
			} catch (URISyntaxException ex) {
				// ignore the exception
			}
		}
		if (uri != null) {
			record.command = normalizePath(uri.getPath());
		}

		// request
		Header length = request.getFirstHeader("Content-Length");
		// A missing Content-Length counts as 0 bytes. A non-numeric value makes parseInt throw
		// here.
		record.requestByte = (null == length) ? 0 : Integer.parseInt(length
				.getValue());

		putRecord(context, record);
	}

	private String normalizePath(String path) {
		if (null == path) {
			return null;
		}
		// Searching from index 1 skips the leading slash. Position is -1 when there is no second
		// segment, or 1 for "//x", and the path is then returned unchanged.
		int position = path.indexOf("/", 1);
		if (position <= 1) {
			return path;
		}
		String service = path.substring(1, position);
		// Keeps only the first segment plus its configured interface version, so "/hotel/list/x"
		// becomes "/hotel/" followed by that version.
		return "/" + service + "/"
				+ AppConfig.getInterfaceVersion(service);
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws IOException {
		// Responses whose request was never recorded for this context are not reported.
		RequestRecord record = removeRecord(context);
		if (null == record) {
			return;
		}

		// log time
		record.timestamp = System.currentTimeMillis();

		// prepare data
		record.network = 0;
		record.tunnel = 0;

		// response code
		record.code = response.getStatusLine().getStatusCode();
		if (record.code == HttpStatus.SC_OK) {
			// For example, an apiCode of 0 is reported as 10000 and an apiCode of -1 as 9999.
			record.code = 9999;// replaced by apiCode + 10000 when the body carries one
			HttpEntity entity = response.getEntity();
			if (null != entity) {
				// Buffers a one-shot entity and sets it back on the response, so the body read
				// below is still there for the caller.
				if (!entity.isRepeatable()) {
					entity = new BufferedHttpEntity(entity);
					response.setEntity(entity);
				}
				// getContentLength can be -1 when the length is unknown, and that value is
				// recorded as is.
				record.responseByte = (int) entity.getContentLength();
				InputStream inStream = null;
				try {
					inStream = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inStream, "UTF-8"));
					// A body that is not a JSON object keeps the code 9999.
					JsonObject result = parser.parse(reader).getAsJsonObject();
					if (result.has("apiCode")) {
						record.code = result.get("apiCode").getAsInt() + 10000;
					}
				} catch (RuntimeException notJsonObject) {
					// reported with the code 9999
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e1) {
							// continue.
						}
					}
				}
			}

		}
		// Measured after the body is parsed, so parse time is included.
		record.responseTime = (int) (System.currentTimeMillis() - record.startTime);
		
		record.ip = "";
		
		Logs.log("cat---==" + record.toString());
		reporter.addRecord(record.timestamp, record.command, record.network,
				record.tunnel, record.code, record.requestByte,
				record.responseByte, record.responseTime, record.ip);
	}

	private void putRecord(HttpContext ctx, RequestRecord record) {
		// pending is a plain WeakHashMap shared by the request and response paths, so every access
		// locks this instance.
		synchronized (this) {
			if (pending == null) {
				pending = new WeakHashMap<HttpContext, RequestRecord>();
			}
			pending.put(ctx, record);
		}
	}

	private RequestRecord removeRecord(HttpContext ctx) {
		synchronized (this) {
			return pending == null ? null : pending.remove(ctx);
		}
	}
}
