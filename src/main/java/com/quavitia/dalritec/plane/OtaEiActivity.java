/*
 * Shows the contact details for changing or refunding an order: the phone number and the notes of
 * the order passed as "order_params", together with the order id. The call button dials that
 * number through a view intent, and the back button finishes the screen with the exit transition
 * of RootNextAnimActivity. No queries start here, so the three query callbacks do nothing.
 */
package com.quavitia.dalritec.plane;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Order;


public class OtaEiActivity extends RootNextAnimActivity
{
	private Order order;
	@Override
	protected void onQueryEnd(String action, String json) {}
	@Override
	protected void onQueryStart(String action) {}
	@Override
	protected void onQueryError(String action) {}

	/**
	 * Builds a tel: URI from the order's number and starts it with the forward transition; a
	 * denied permission or a missing handler is printed, and the tap has no further effect.
	 */
	public void callOta(View view)
	{
		try {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("tel:"+ order.getOtatel()));
            intent.setFlags(268435456);
       		startNextActivity(intent);
		}catch(SecurityException e){
			e.printStackTrace();
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importantcalluser_tip_layout);
		order = getIntent().getParcelableExtra("order_params");
		((Button)findViewById(R.id.otaei_user_call)).setText(Html.fromHtml("拨打退改签电话: <font color=\"#ff7800\">"+order.getOtatel()+ "</font>"));
		((TextView)findViewById(R.id.order_id_txt)).setText(Html.fromHtml("订单号: <font color=\"#0b6ac4\">" + order.getOrderid() + "</font>"));
		((TextView)findViewById(R.id.backup_otaei_tip_tv)).setText(order.getOtaei());
		((Button)findViewById(R.id.back)).setOnClickListener(new OtaEiBackListener(this));
	}

	/**
	 * Holds the activity in a field and finishes it on any tap.
	 */
	private static class OtaEiBackListener implements View.OnClickListener {
		private final OtaEiActivity activity;

		OtaEiBackListener(OtaEiActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
