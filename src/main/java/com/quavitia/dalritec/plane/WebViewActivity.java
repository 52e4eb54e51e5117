package com.quavitia.dalritec.plane;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.AppUtils;
import unnamed.LoadingDialog;
import unnamed.ShareJsInterface;
import unnamed.ShareResultReceiver;
import unnamed.WebViewChromeClient;
import unnamed.WebViewDownloadListener;
import unnamed.WebViewPageClient;

public class WebViewActivity extends RootNextAnimActivity {

	private WebView htmlView;
	private String loadUrl = "";
	private LoadingDialog progressDialog;

	private IWXAPI wxApi;

	private ShareResultReceiver shareReceiver;

	private String shareTitle = "";
	private String shareDescription = "";

	// Accessors used by the page's helper classes
	public static String getShareDescription(WebViewActivity activity) {
		return activity.shareDescription;
	}

	public static String setLoadUrl(WebViewActivity activity, String loadUrl) {
		activity.loadUrl = loadUrl;
		return loadUrl;
	}

	public static LoadingDialog setProgressDialog(WebViewActivity activity, LoadingDialog progressDialog) {
		activity.progressDialog = progressDialog;
		return progressDialog;
	}

	public static String getShareTitle(WebViewActivity activity) {
		return activity.shareTitle;
	}

	public static String setShareTitle(WebViewActivity activity, String shareTitle) {
		activity.shareTitle = shareTitle;
		return shareTitle;
	}

	public static String getLoadUrl(WebViewActivity activity) {
		return activity.loadUrl;
	}

	public static String setShareDescription(WebViewActivity activity, String shareDescription) {
		activity.shareDescription = shareDescription;
		return shareDescription;
	}

	// Appends the current time to the prefix to make a unique id
	private String buildTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static WebView getWebView(WebViewActivity activity) {
		return activity.htmlView;
	}

	public static String createTransaction(WebViewActivity activity, String type) {
		return activity.buildTransaction(type);
	}

	public static IWXAPI getWxApi(WebViewActivity activity) {
		return activity.wxApi;
	}

	public static LoadingDialog getProgressDialog(WebViewActivity activity) {
		return activity.progressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		loadUrl = getIntent().getStringExtra("load_url");

		shareReceiver = new ShareResultReceiver(this, null);
		registerReceiver(shareReceiver, new IntentFilter("WXEntryActivity.SheraResultBroadcast"));

		setContentView(R.layout.act_web_view);

		((TextView) findViewById(R.id.textView1)).setText(getIntent().getStringExtra("title"));
		((Button) findViewById(R.id.returnbtn)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		htmlView = (WebView) findViewById(R.id.webView);

		WebSettings mWebSettings = htmlView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		mWebSettings.setDomStorageEnabled(true);

		htmlView.setDownloadListener(new WebViewDownloadListener(this, null));
		htmlView.setWebViewClient(new WebViewPageClient(this, null));
		htmlView.setWebChromeClient(new WebViewChromeClient(this, null));
		htmlView.addJavascriptInterface(new ShareJsInterface(this), "Share");

		if (!AppUtils.isEmpty(loadUrl)) {
			htmlView.loadUrl(loadUrl);
		}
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
	public void onDestroy() {
		super.onDestroy();

		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = null;

		unregisterReceiver(shareReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && htmlView.canGoBack()) {
			htmlView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
