package unnamed;

import android.os.AsyncTask;

import com.quavitia.app.services.push.PushService;
import com.quavitia.framework.app.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the KCM route server (setting KCM_URL_ROOT) which push server this service's id talks to:
 * the answer {"k":"ip:port"} is handed to the service, anything else is asked again a minute later.
 */
public class RouteRequestTask extends AsyncTask<Void, Void, String> {
	private final PushService service;
	private Timer retryTimer;

	public RouteRequestTask(PushService service) {
		this.service = service;
	}

	public void clean() {
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		retryTimer = null;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String url = AppConfig.getMetaData("KCM_URL_ROOT") + "/v1.0/kcm/route/route/" + service.getSUUID();
			return new JSONObject(PushService.httpGetForGzip(url, 15000)).optString("k");
		} catch (JSONException | java.io.IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String address) {
		String[] parts = address == null ? new String[0] : address.split(":");
		if (parts.length == 2 && !AppUtils.isEmpty(parts[0]) && AppUtils.isAllDigit(parts[1])) {
			service.onRequestFinish(parts[0], Integer.parseInt(parts[1]));
		} else {
			retryTimer = new Timer();
			retryTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					service.startRequestRouteService();
				}
			}, 60000);
		}
	}
}
