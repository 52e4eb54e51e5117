package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

import unnamed.AppUtils;
import unnamed.WelcomeTimerTask;

public class WelcomeActivity extends RootActivity {

	private void unbindQueryService() {
		Timer timer = new Timer();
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

		unbindQueryService();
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

	@Override
	protected void finishActivity() {
	}
}
