/*
 * Shows the outcome of a registration, choosing the success or failure layout from the "result"
 * extra; a missing extra counts as failure. The name received as "uname" is handed on to the login
 * or password recovery screen. Either move finishes this screen with a slide transition, while the
 * back button just closes it.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;


public class UserCenterRegisterResultActivity extends RootNextAnimActivity {
	
	private String uname;
	private boolean registerSuccess;
	
	@Override
	protected void onQueryStart(String action) {
	}
	@Override
	protected void onQueryEnd(String action, String data) {
	}
	@Override
	protected void onQueryError(String action) {
	}
	
	/**
	 * An overload taking a View; it only calls the plain finish().
	 */
	public void finish(View v) {
		finish();
	}
	
	public void forgetPassword(View v) {
		Intent intent = new Intent(this, UserCenterForgetPasswordActivity.class);
		intent.putExtra("uname", uname);
		startNextActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_register_result_layout);
		uname = getIntent().getStringExtra("uname");
		// Defaults to false, so an intent without the flag shows the failure layout.
		registerSuccess = getIntent().getBooleanExtra("result", false);
		LinearLayout successLayout = (LinearLayout)findViewById(R.id.success_layout);
		LinearLayout failLayout = (LinearLayout)findViewById(R.id.failed_layout);
		successLayout.setVisibility(registerSuccess ? View.VISIBLE : View.GONE);
		failLayout.setVisibility(!registerSuccess ? View.VISIBLE : View.GONE);
		
		Button backButton = (Button)findViewById(R.id.back);
		backButton.setOnClickListener(new RegisterResultBackListener(this));
	}
	
	public void userLogin(View v) {
		Intent intent = new Intent(this, UserCenterLoginActivity.class);
		// The login screen fills in this name and moves focus to the password field.
		intent.putExtra("uname", uname);
		startNextActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private static class RegisterResultBackListener implements View.OnClickListener {
		private final UserCenterRegisterResultActivity activity;

		RegisterResultBackListener(UserCenterRegisterResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
