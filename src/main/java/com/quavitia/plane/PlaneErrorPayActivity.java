/*
 * Shows a customer-service confirmation screen with three choices: pay again, leave, or dial
 * customer service. Paying again opens the order detail screen with the application's shared
 * search-params order and closes this one. The details button and the title back button only close
 * it.
 */
package com.quavitia.plane;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

public class PlaneErrorPayActivity extends BaseActivity {
	private KxTitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_order_pay_result_activity);
		MobclickAgent.onEvent(PlaneErrorPayActivity.this, "cs_confirmation_access");
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle("客服确认");
		titleView.setLeftButtonOnClickListener(backClickListener);
		Button replayButton = (Button) this.findViewById(R.id.Button_replay);
		replayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PlaneErrorPayActivity.this,"cs_confirmation_repay");
				Intent intent = new Intent(PlaneErrorPayActivity.this, PlaneOrderDetailActivity.class);
				// The order passed is the shared search-params object itself, not a detail freshly
				// loaded from the server.
				intent.putExtra("PlaneOrderDetailActivity.Order", ((MainApplication)application).getSearchParams());
				startActivity(intent);
				finish();
			}
		});
		Button detailButton = (Button) this.findViewById(R.id.Button_details);
		detailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PlaneErrorPayActivity.this, "cs_confirmation_checkorder");
				// Records the event and closes this screen; no order is reloaded on this path.
				finish();
			}
		});

	}

	private OnClickListener backClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; no call is placed without the
	 * user. A missing dialer is only logged.
	 */
	public void callCustomerClick(View view) {
		// Uses the fixed number in the URI.
		Intent mIntent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:01000000000"));
		try {
			startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
