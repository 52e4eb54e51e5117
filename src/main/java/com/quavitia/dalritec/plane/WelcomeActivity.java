/*
 * Splash screen. onCreate sends a broadcast when AppUtils returns true for the launching intent,
 * updates the analytics online config, shows the layout and starts a one-second timer. When the
 * timer fires, the task moves to the UI thread, opens the guide or the main screen according to a
 * stored flag, and finishes the splash. Back is swallowed while the splash is up.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

import unnamed.AppUtils;
import android.content.SharedPreferences;

public class WelcomeActivity extends RootActivity {

	private Timer timer;

	private void startWelcomeTimer() {
		timer = new Timer();
		timer.schedule(new WelcomeTimerTask(this), 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean paySuccess = AppUtils.getAlipayUserInfosFromIntent(getIntent());
		if (paySuccess) {
			sendBroadcast(new Intent("com.quavitia.dalritec.plane.RootActivity_FINISH_ALL"));
		}

		MobclickAgent.updateOnlineConfig(this);

		setContentView(R.layout.act_welcome);

		startWelcomeTimer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return KeyEvent.KEYCODE_BACK == keyCode ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onQueryStart(String api) {
	}

	@Override
	protected void onQueryEnd(String api, String json) {
	}

	@Override
	protected void onQueryError(String api) {
	}

	/**
	 * The empty override means any call to it does nothing for this screen.
	 */
	@Override
	protected void finishActivity() {
	}

	/**
	 * After the splash: the first start shows the guide, later ones go straight to the home
	 * screen.
	 */
	private static class WelcomeTimerTask extends java.util.TimerTask {
		private final WelcomeActivity activity;

		WelcomeTimerTask(WelcomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The task is scheduled once with a delay, and cancelling the timer here ends the
			// timer's thread.
			activity.timer.cancel();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If the splash was closed during the delay, no screen is launched.
					if (activity.isFinishing()) {
						return;
					}
					SharedPreferences sp = activity.getSharedPreferences("UserGuide", MODE_PRIVATE);
					// A missing flag reads as false, so a fresh install goes to the guide.
					boolean guideShown = sp.getBoolean("guide_shown", false);
					activity.startActivity(new Intent(activity, guideShown ? MainActivity.class : UserGuideActivity.class));
					activity.finish();
				}
			});
		}
	}
}
