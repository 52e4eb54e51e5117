/*
 * Shows taxi information for an airport and offers a call button. The airport code comes from the
 * launching intent, the details come from AirportHelpDbHelper, and they fill two text rows. The
 * helper is opened just before getTaxiInfo and closed right after, before any view work. With at
 * least two list entries, the first fills the reference-location row and the second the pricing
 * row, and each row is hidden if its entry is empty. With fewer entries, both rows are hidden.
 */
package com.quavitia.plane;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.plane.AirportHelpDbHelper;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

public class PlaneYidaoCallActivity extends BaseActivity {

	private KxTitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_plane_yidao_call);

		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle("出租车信息");
		titleView.setLeftButtonOnClickListener(backClickListener);
		
		// This is null when the "airport_code" extra is absent, and it is passed to getTaxiInfo
		// unchanged.
		String code = getIntent().getStringExtra("airport_code");
		AirportHelpDbHelper helper = AirportHelpDbHelper.getInstance(this);
		helper.open();
		
		ArrayList<String> list = helper.getTaxiInfo(code);
		
		helper.close();
		
		// getTaxiInfo must return a non-null list; entries beyond the second are ignored.
		if (list.size() >= 2) {
			String ref = list.get(0);
			String price = list.get(1);

			findViewById(R.id.reference_route).setVisibility(StringUtils.isEmpty(ref) ? View.GONE : View.VISIBLE);
			findViewById(R.id.price).setVisibility(StringUtils.isEmpty(price) ? View.GONE : View.VISIBLE);

			((TextView) findViewById(R.id.reference_route)).setText(Html.fromHtml("参考位置<br />" + ref));
			((TextView) findViewById(R.id.price)).setText(Html.fromHtml("计价方式<br />" + price));

		} else {
			findViewById(R.id.reference_route).setVisibility(View.GONE);
			findViewById(R.id.price).setVisibility(View.GONE);
		}

		// The rows are filled before super.onCreate, and the call button is wired after it.
		super.onCreate(savedInstanceState);

		((Button) findViewById(R.id.ButtonCall)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// ACTION_VIEW with a tel: URI opens the dialer with the number filled in
					// rather than placing the call. A SecurityException or a missing dialer is only
					// logged, and then the analytics event is skipped.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4001111777"));
					// FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					com.umeng.analytics.MobclickAgent.onEvent(PlaneYidaoCallActivity.this,"yidao_tell");
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
