/*
 * Shows a full-screen splash image, then after 1600 ms opens one of two kxplane routes and
 * finishes. The first launch goes to the guide route and records in preferences that it has been
 * shown; later launches go to the main route, whose URI depends on the device check. In parallel,
 * when a city is already known, it asks the server for the nearby airport city and, on a
 * successful reply delivered through EventBus, replaces the stored city.
 */
package com.quavitia.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavitia.core.KxActModel;
import com.quavitia.framework.app.AppConfig;
import com.quavitia.framework.app.Constants;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.model.AppStartQueryAction;
import com.quavitia.model.BaseActivity;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.eventbus.GetNearbyAirPortCityEvent;
import com.quavitia.plane2.utils.ActionBarUtils;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Uri> routeUris = new HashMap<Integer, Uri>();
	static {
		routeUris.put(1, Uri.parse("kxplane://guide"));
		routeUris.put(2, Uri.parse(ActionBarUtils.isMeizuDevice() ? "kxplane://plane_main_meizu" : "kxplane://plane_main"));
	}

	@Override
	protected KxActModel createActModel() {
		return new AppStartQueryAction(application);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainApplication.pendingState = 0;

		ImageView welcome = new ImageView(this);
		welcome.setBackgroundResource(R.drawable.plane_hello);
		welcome.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(welcome);
		super.onCreate(savedInstanceState);

		ModuleRegistry.initOptionalModules(getApplicationContext());

		SharedPreferences pref = getSharedPreferences("Guide2", Context.MODE_PRIVATE);
		boolean showGuide = pref.getBoolean("show", true);
		// Code 2 here is only a default that the branch below always overwrites.
		final Message message = handler.obtainMessage(2);
		if (showGuide) {
			// The flag is cleared before the guide opens, so the guide shows once even if the
			// splash is left early.
			pref.edit().putBoolean("show", false).commit();
			message.what = 1;
		} else {
			message.what = 2;
		}
		final Timer timer = new Timer();
		// The task runs on the timer's own thread; sendToTarget hands the message to the handler,
		// and cancel ends that thread after the single run.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				message.sendToTarget();
				timer.cancel();
			}
		}, 1600);

		// Registers with EventBus only when a request is sent, matching the single unregister in
		// the reply handler.
		if (!TextUtils.isEmpty(AppConfig.DeviceInfo.LocationInfo2.city)) {
			EventBus.getDefault().register(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("city", AppConfig.DeviceInfo.LocationInfo2.city);
			HttpExecutor.getInstance().getRequest(this, "getNearbyAirPortCity", params, GetNearbyAirPortCityEvent.class, null, this);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(Intent.ACTION_VIEW, routeUris.get(msg.what));
			startActivity(intent);
			// Finishing removes the splash from the back stack.
			finish();
		}
	};

	/**
	 * EventBus calls methods named onEventMainThread on the main thread; the subscription is
	 * dropped after the first reply, and the city changes only when the API code equals
	 * RESPONSE_OK.
	 */
	public void onEventMainThread(GetNearbyAirPortCityEvent event) {
		EventBus.getDefault().unregister(this);
		if (event.getApiCode() == Constants.RESPONSE_OK) {
			AppConfig.DeviceInfo.LocationInfo2.city = event.getData().getCity();
		}
	}
}
