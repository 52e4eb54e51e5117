/*
 * Asks a route server, in the background, for the push server address assigned to this service's
 * uuid, and reports it back to KxPushService. doInBackground fetches an "ip:port" reply, checks
 * it, stores it in the ip and port fields and returns "OK" or "NO". onPostExecute then either
 * passes the address on or arms a one-shot Timer that calls fetchServerAddress again after
 * REREQUEST_TIME. clean cancels that pending retry.
 */
package com.quavitia.core.push;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.quavitia.framework.app.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

class RouteService extends AsyncTask<String, String, String> {

	static protected String testURL = "http://203.0.113.20:19901/v1.0/kcm/route/route/";
	static protected String releaseURL = AppConfig.getMetaData("KCM_URL_ROOT") + "/v1.0/kcm/route/route/";

	protected static String rootAddress = releaseURL;

	protected final int TIMEOUT = 15000;

	protected final int REREQUEST_TIME = 60000;

	/**
	 * Holds the retry timer; it is null when no retry is pending.
	 */
	protected Timer reTimer = null;

	protected KxPushService pushService = null;

	protected String ip = "";

	protected int port = 0;

	public RouteService(KxPushService ps) {
		this.pushService = ps;
	}

	public void clean() {
		if (reTimer != null) {
			reTimer.cancel();
		}
		reTimer = null;
	}

	@Override
	protected String doInBackground(String... params) {
		if (pushService != null) {
			String url = rootAddress + pushService.getServiceUuid();
			try {
				if (pushService.debug()) {
					Log.i("RouteService", "Url = " + url);
				}

				String result = KxPushService.httpGet(url, TIMEOUT);
				if (pushService.debug()) {
					Log.i("RouteService", "Result = " + result);
				}

				try {
					JSONObject obj = new JSONObject(result);

					if (obj != null) {
						// optString yields an empty string when k is missing, and isBlank then
						// rejects it.
						String k = obj.optString("k");
						if (!KxPushService.isBlank(k)) {
							String[] adds = k.split(":");
							// Exactly one colon is required. A value with no colon or with several
							// colons ends in "NO".
							if (adds != null && adds.length == 2) {
								ip = adds[0];
								port = Integer.valueOf(adds[1]);

								if (pushService.debug()) {
									Log.i("RouteService", "ip = " + ip
											+ ", port = " + port);
								}
								// Accepts only four dot-separated numbers, each from 0 to 255. A
								// host name is rejected even when the port is valid, and port 0
								// fails the port > 0 check.
								Pattern p = Pattern
										.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
								Matcher m = p.matcher(ip);

								if (!KxPushService.isBlank(ip) && m.matches()
										&& port > 0) {
									return "OK";
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached for a missing service, a network failure, unparsable JSON or any failed check.
		return "NO";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Runs on the main thread after doInBackground finishes, so it can read the ip and port
		// fields set in the background.
		if ("NO".equals(result) && pushService != null) {
			if (pushService.debug()) {
				Log.i("RouteService", "ReRequest Timer Start");
			}
			// A new Timer is created on each failure. Calling clean before the 60000 ms delay ends
			// stops the re-request.
			reTimer = new Timer();
			reTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					pushService.fetchServerAddress();
				}
			}, REREQUEST_TIME);
		} else if ("OK".equals(result) && pushService != null) {
			pushService.onServerAddressReceived(ip, port);
		}
	}
}
