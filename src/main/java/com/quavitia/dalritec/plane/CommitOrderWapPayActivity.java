/*
 * Loads the payment page given in the "order_infos" extra into a WebView with JavaScript on, and
 * exposes a bridge object named "Alipay" to it. When the page reports how a payment ended, only
 * the first report, and only from the pay page's own host, port and scheme, is acted on. That
 * report posts a "pushLog" entry and then queries "getOrderStatus" for the order taken from the
 * "order" extra. Only "getOrderStatus" callbacks are passed on to the parent's handlers, so the
 * log post gets no response handling here. A loading dialog covers each page load, and Back steps
 * through the web history before leaving.
 */
package com.quavitia.dalritec.plane;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.quavitia.dalritec.plane.bean.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.LoadingDialog;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

public class CommitOrderWapPayActivity extends CommitOrderDetailActivity {
	public String orderInfos;
	public WebView webView;
	public Order order2;
	/**
	 * This holds the loading dialog while a page loads; null means none is showing, which lets the
	 * next onPageStarted create a new one.
	 */
	public LoadingDialog webBridge;
	/**
	 * Set on the first accepted report, so any later payResult calls are ignored.
	 */
	protected boolean paid = false;

	@Override
	protected void onQueryStart(String queryName) {
		if ("getOrderStatus".equals(queryName)) {

		}
	}

	@Override
	protected void onQueryEnd(String queryName, String results) {
		if ("getOrderStatus".equals(queryName)) {
			super.onQueryEnd(queryName, results);
		}
	}

	@Override
	protected void onQueryError(String queryName) {
		if ("getOrderStatus".equals(queryName)) {
			super.onQueryError(queryName);
		}
	}

	/**
	 * js回调接口
	 */
	public void reportPayResult(String evt, String status) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("evt", "alipay_result");
			// The log entry and the status query both use order2's id; order2 is read from the
			// intent in onCreate before any page can call back.
			jsonObject.put("ordersn", order2.getOrderid());
			jsonObject.put("result", status);
			jsonArray.put(jsonObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		startPost("pushLog", null, null, jsonArray.toString());
		startQuery("getOrderStatus", "orderid=?",
				new String[] { order2.getOrderid() });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		order2 = getIntent().getParcelableExtra("order");
		orderInfos = getIntent().getStringExtra("order_infos");

		setContentView(R.layout.commit_order_alipay);

		webView = (WebView) findViewById(R.id.alipay_web);

		((Button) findViewById(R.id.global_header_back))
				.setOnClickListener(new WapPayBackClickListener(this));

		boolean visible = getIntent().getBooleanExtra("INVISIBLE_WEBVIEW",
				false);
		// When "INVISIBLE_WEBVIEW" is true, the view is hidden and nothing below is set up or
		// loaded.
		webView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		if (!visible) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("UTF-8");

			webView.setWebViewClient(new WapPayWebViewClient(this));
			webView.setWebChromeClient(new WapPayChromeClient(this));

			webView.addJavascriptInterface(new AlipayJsInterface(this),
					"Alipay");

			// Nothing is loaded if the pay address is empty, and isPaySite then matches no page.
			if (!AppUtils.isEmpty(orderInfos))
				webView.loadUrl(orderInfos);
			
		}

	}

	/** Whether the page is of the pay page's (orderInfos') site, the one whose pages may report. */
	boolean isPaySite(String url) {
		// String.valueOf turns a null URL into "null", which parses with no host, so the method
		// returns false. A page on the same host but a different port or scheme is refused too.
		Uri page = Uri.parse(String.valueOf(url)), pay = Uri.parse(String.valueOf(orderInfos));
		return page.getHost() != null && page.getHost().equals(pay.getHost())
				&& page.getPort() == pay.getPort() && String.valueOf(page.getScheme()).equals(pay.getScheme());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the previous web page first; only with no history left does the key
			// reach the parent and leave the screen.
			if (webView.canGoBack()) {
				webView.goBack();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private static class WapPayBackClickListener implements View.OnClickListener {
		private final CommitOrderWapPayActivity activity;

		WapPayBackClickListener(CommitOrderWapPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The pay pages open in the page view; a wait dialog shows while one loads. */
	protected static class WapPayWebViewClient extends WebViewClient {
		private final CommitOrderWapPayActivity activity;

		protected WapPayWebViewClient(CommitOrderWapPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded in this same view and reported as handled, so navigation never
			// leaves for an outside browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The finishing check avoids showing a dialog on a closing activity, and the null
			// check keeps one dialog across redirects.
			if (activity.webBridge == null && !activity.isFinishing()) {
				activity.webBridge = new LoadingDialog(activity, "正在加载，请稍候", null);
				activity.webBridge.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (activity.webBridge != null) {
				activity.webBridge.cancel();
				activity.webBridge = null;
			}
		}
	}

	/** Page titles of the pay pages are not shown; closing a page closes the screen. */
	protected static class WapPayChromeClient extends WebChromeClient {
		private final CommitOrderWapPayActivity activity;

		protected WapPayChromeClient(CommitOrderWapPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCloseWindow(WebView window) {
			activity.finish();
		}
	}

	/**
	 * Called by the pay page (window.Alipay): it tells how the payment ended; the status is then
	 * asked from the server. Pages of other sites the view was led to are not heard.
	 */
	protected static class AlipayJsInterface {
		private final CommitOrderWapPayActivity activity;

		protected AlipayJsInterface(CommitOrderWapPayActivity activity) {
			this.activity = activity;
		}

		/**
		 * Bridge methods are called on a WebView thread, so the work is posted to the UI thread,
		 * where paid and the WebView are read.
		 */
		@JavascriptInterface
		public void payResult(final String evt, final String status) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.paid && activity.isPaySite(activity.webView.getUrl())) {
						activity.paid = true;
						activity.reportPayResult(evt, status);
					}
				}
			});
		}
	}
}
