/*
 * Registers this device's push token with a route server in the background. doInBackground builds
 * the target address from the configured server root plus the device id, makeParams assembles the
 * JSON body from the token given to the constructor, stored user info and package metadata, and
 * httpPostForGzip sends it. The reply's code and msg fields are only logged when the push service
 * is in debug mode. No result is handed back, and a failure ends in a printed stack trace.
 */
package com.quavitia.core.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.quavitia.core.query.QueryResponse;
import com.quavitia.framework.app.AppConfig;
import com.quavitia.plane2.app.MainApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 推送服务将token，账户等信息注册至KCM服务器中 此为POST模式
 */
public class RegisetToKCM extends AsyncTask<Void, Void, Void> {

	final static private String testUrl = "http://203.0.113.20:19901/v2.0/kcm/route/apps/register/";
	/**
	 * Built once when the class loads, from the KCM_URL_ROOT metadata value, so a changed value
	 * only takes effect in a new process.
	 */
	final static private String releaseUrl = AppConfig.getMetaData("KCM_URL_ROOT") + "/v2.0/kcm/route/apps/register/";

	final private static String regUrl = releaseUrl;

	private static final int TIMEOUT = 15000;

	private static final int REREQUEST_TIME = 60000;

	private KxPushService pushService = null;

	private Context context = null;

	private String regid = null;

	public RegisetToKCM(final KxPushService ps, Context context, String regid) {
		this.pushService = ps;
		this.context = context;
		this.regid = regid;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// The device id is appended right after the trailing slash, so the server receives it as
		// the last path segment.
		String url = regUrl + AppConfig.clientInfo.deviceid;
		if (pushService.debug()) {
			Log.i("RegisterToKCM", "Url = " + url);
		}

		try {
			String result = httpPostForGzip(url, TIMEOUT, makeParams());
			JSONObject jsonObject = new JSONObject(result);
			// getString throws JSONException when code or msg is absent, so a reply missing either
			// field ends in the same catch as a malformed body.
			String code = jsonObject.getString("code");
			if (pushService.debug()) {
				// Only the string "0" counts as success; any other code is logged together with
				// its value.
				if ("0".equals(code)) {
					Log.i("RegisterToKCM", "注册成功! ");
				} else {
					Log.i("RegisterToKCM", "注册失败! " + code);
				}
				Log.i("RegisterToKCM", "msg = " + jsonObject.getString("msg"));
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String makeParams() {
		MainApplication app = (MainApplication) pushService.getApplication();
		try {
			ApplicationInfo ai = app.getPackageManager().getApplicationInfo(
					app.getPackageName(), PackageManager.GET_META_DATA);
			// Reads the JSON string saved under the UserInfo key. The "{}" default makes a missing
			// entry parse to an empty object instead of throwing.
			SharedPreferences sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			sp.edit();
			String ujson = sp.getString("UserInfo", "{}");
			JSONObject ujobj = new JSONObject(ujson);
			if (null != ai) {
				Bundle b = ai.metaData;
				if (null != b) {
					JSONObject jObj = new JSONObject();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("uuid", AppConfig.clientInfo.deviceid);
					jsonObject.put("token", regid);
					// opt returns null when uname is missing, so the account falls back to an
					// empty string.
					jsonObject.put("account", ujobj.opt("uname") == null ? "" : ujobj.opt("uname"));
					jsonObject.put("app", b.getString("APP_NAME"));
					jsonObject.put("os", "ANDROID");
					jsonObject.put("ch", AppConfig.getMetaData("UMENG_CHANNEL"));
					jsonObject.put("push_ch", "XiaoMiPush");
					jsonObject.put("v", app.getPackageManager().getPackageInfo(
							app.getPackageName(), PackageManager.GET_RECEIVERS).versionName);
					// The fields are nested under one key, giving a body shaped like
					// {"appinfo":{"uuid":...,"token":...,"os":"ANDROID",...}}.
					jObj.put("appinfo", jsonObject);
					if (pushService.debug()) {
						Log.i("RegisterToKCM", "appinfo = " + jObj.toString());
					}
					return jObj.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException ne) {
			ne.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when the package has no metadata bundle, or when a package lookup or a JSON step
		// fails.
		return null;
	}

	public static String httpPostForGzip(String url, int timeout,
			String jsonStr) throws IllegalStateException, IOException {
		HttpParams httpParames = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParames, timeout);
		// The same timeout bounds both the connect and each wait for response data. doInBackground
		// passes 15000 ms.
		HttpConnectionParams.setSoTimeout(httpParames, timeout);
		HttpPost httpPost = new HttpPost(url);

		BasicHttpEntity basicHttpEntity = new BasicHttpEntity();
		basicHttpEntity.setContentEncoding("UTF-8");
		// The body bytes use the platform default charset. The length is taken from the same
		// conversion, so the declared Content-Length matches the bytes sent.
		basicHttpEntity.setContent(new ByteArrayInputStream(jsonStr.getBytes()));
		basicHttpEntity.setContentLength(jsonStr.getBytes().length);
		httpPost.setEntity(basicHttpEntity);
		httpPost.addHeader("Accept-Encoding", "gzip");
		HttpClient client = new DefaultHttpClient(httpParames);
		try {
			HttpResponse httpResponse = client.execute(httpPost);

			return QueryResponse.readEntity(httpResponse.getEntity());
		} finally {
			// A new client is made for each call. Shutting down its connection manager in finally
			// releases the connection whether the request returns or throws.
			client.getConnectionManager().shutdown();
		}
	}

}
