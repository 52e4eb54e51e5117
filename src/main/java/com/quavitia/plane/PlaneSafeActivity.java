/*
 * Shows a static trust and safety page under a titled bar. Three handlers open
 * PlaneWebViewActivity, each with a fixed "title" and "h5url" extra. One handler opens a separate
 * activity, and one opens the dialer with a fixed number. Each handler is public, returns void and
 * takes a View, which is the form android:onClick handlers need.
 */
package com.quavitia.plane;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.BaseActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneSafeActivity extends BaseActivity {

	private KxTitleView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The content view and title bar are set up before super.onCreate runs. The title is read
		// from a string resource, not from an intent extra.
		setContentView(R.layout.activity_plane_safe);
		
		titleView = (KxTitleView)findViewById(R.id.mTileRoot);
		titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setTitle(getString(R.string.safe_title));
		titleView.setLeftButtonOnClickListener(backListener);
		
		super.onCreate(savedInstanceState);
	}
	
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * This is the only handler that opens a native activity, not the shared web view.
	 */
	public void toQuavitiaSafe(View view) {
		startActivity(new Intent(this, com.quavitia.dalritec.plane.SafeQuavitiaActivity.class));
	}
	
	public void to315Beian(View view) {
		// This handler and the two web-view handlers below differ only in their "title" and
		// "h5url" values.
		Intent intent = new Intent(this, PlaneWebViewActivity.class);
		intent.putExtra("title", "工商局经营性网站备案");
		intent.putExtra("h5url",
				"http://www.hd315.gov.cn/beian/view.asp?bianhao=010202006082400005");
		startActivity(intent);
	}
	
	public void toInternetBeian(View view) {
		Intent intent = new Intent(this, PlaneWebViewActivity.class);
		intent.putExtra("title", "中国互联网协会信用证书");
		intent.putExtra("h5url",
				"http://www.itrust.org.cn/yz/pjwx.asp?wm=1278686048");
		startActivity(intent);
	}

	public void callCustomer(View view) {
		// ACTION_VIEW with a tel: URI only opens the dialer with the number filled in, so no call
		// permission is needed. A missing dialer is only logged.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:010-00000000")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The address is shown as a map page inside the web view, not handed to a map app.
	 */
	public void toAddress(View view) {
		Intent intent = new Intent(this, PlaneWebViewActivity.class);
		intent.putExtra("title", "公司详细地址");
		intent.putExtra("h5url",
				"http://map.baidu.com/?shareurl=1&poiShareUid=a039b6b08d62e0305e0d02f4");
		startActivity(intent);
	}

	
}
