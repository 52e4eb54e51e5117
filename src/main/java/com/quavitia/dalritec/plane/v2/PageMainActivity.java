/*
 * Pulls the latest online config parameters from the analytics SDK, then opens the welcome screen
 * and finishes itself so Back does not return here.
 */
package com.quavitia.dalritec.plane.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavitia.dalritec.plane.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 用来更新在线配置，然后启动欢迎页面
 */
public class PageMainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.updateOnlineConfig(this);
		startActivity(new Intent(this, WelcomeActivity.class));
		finish();
	}
}
