/*
 * Shows the "safe" layout with a back button and public handlers of the (View) form that a layout
 * onClick attribute calls. The handlers dial a number, open pages in WebViewActivity through the
 * "title" and "load_url" extras, or move on to SafeQuavitiaActivity. All screen changes go through
 * startNextActivity.
 */
package com.quavitia.dalritec.plane;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;


public abstract class BaseSafeActivity extends RootActivity {
	@Override
	protected void onQueryStart(String queryName) {
	}

	@Override
	protected void onQueryEnd(String queryName, String results) {
	}

	@Override
	protected void onQueryError(String queryName) {
	}
	
	public void callCustomer(View v) {
		try {
			// A tel: URI with ACTION_VIEW hands the number to a dialer app. An
			// ActivityNotFoundException that escapes when no app handles it is caught, so the
			// screen stays open.
			startNextActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("tel:000-00000000")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.safe);

		((Button)findViewById(R.id.global_header_back)).setOnClickListener(new SafeBackClickListener(this));
	}
	
	public void to315Beian(View view) {
		// WebViewActivity reads the page title and the address to load from these two extras;
		// toAddress and toInternetBeian repeat the same pattern.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "工商局经营性网站备案");
		intent.putExtra("load_url", "http://www.hd315.gov.cn/beian/view.asp?bianhao=010202006082400005");
		startNextActivity(intent);
	}
	
	public void toAddress(View view) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "示例公司详细地址");
		intent.putExtra("load_url", "http://map.baidu.com/?shareurl=1&poiShareUid=a039b6b08d62e0305e0d02f4");
		startNextActivity(intent);
	}
	
	public void toInternetBeian(View view) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "中国互联网协会信用证书");
		intent.putExtra("load_url", "http://www.itrust.org.cn/yz/pjwx.asp?wm=1278686048");
		startNextActivity(intent);
	}
	
	public void toQuavitiaSafe(View view) {
		startNextActivity(new Intent(this, SafeQuavitiaActivity.class));
	}

	private static class SafeBackClickListener implements View.OnClickListener {
		private final BaseSafeActivity activity;

		SafeBackClickListener(BaseSafeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
