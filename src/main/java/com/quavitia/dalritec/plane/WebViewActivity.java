/*
 * Shows a web page in the app, taking the URL and the initial title from the launching intent. A
 * page client keeps links in the view, sends tel: links to the dialer and shows a loading dialog
 * while a page loads. A chrome client copies page titles into the header, and a download listener
 * passes downloads to DownloadService. A script bridge named "Share" posts the page to WeChat
 * Moments, and a receiver toasts the share result. The helpers read and write the activity's
 * loadUrl, progressDialog, share fields and wxApi, and Back walks the web history before closing.
 */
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Toast;
import com.dalritec.services.download.DownloadService;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import unnamed.DialPhone;

public class WebViewActivity extends RootNextAnimActivity {

	private WebView htmlView;
	/**
	 * Starts as the "load_url" extra and is overwritten with each link the page client opens. The
	 * share bridge uses it when the view reports no URL.
	 */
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

		// The API object is registered here, before the share bridge can send requests through it.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		loadUrl = getIntent().getStringExtra("load_url");

		// Registered in onCreate and unregistered in onDestroy, the receiver gets only broadcasts
		// whose action matches this exact string.
		shareReceiver =new ShareResultReceiver(this);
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
		// JavaScript must be on for page scripts to call the Share bridge. LOAD_NO_CACHE makes
		// every load fetch from the network.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		mWebSettings.setDomStorageEnabled(true);

		htmlView.setDownloadListener(new WebViewDownloadListener(this));
		htmlView.setWebViewClient(new WebViewPageClient(this));
		htmlView.setWebChromeClient(new WebViewChromeClient(this));
		// Page scripts see the bridge as window.Share, and only its @JavascriptInterface methods
		// can be called.
		htmlView.addJavascriptInterface(new ShareJsInterface(this), "Share");

		// An empty or missing URL leaves the view blank, with only the intent's title shown.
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

		// A page that never finished loading still has its dialog open, so it is cancelled here
		// with the activity.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = null;

		unregisterReceiver(shareReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one, and only otherwise gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && htmlView.canGoBack()) {
			htmlView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** Pages open in the view (telephone links dial); a wait dialog shows while one loads. */
	private static class WebViewPageClient extends WebViewClient {
		private final WebViewActivity activity;

		WebViewPageClient(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// "tel:123" dials "123" after the four-character prefix is cut. Other URLs are
			// recorded in loadUrl and loaded here, and returning true stops the WebView from also
			// handling them itself.
			if (url.startsWith("tel:")) {
				DialPhone.dial(activity, url.substring(4));
				return true;
			}
			activity.loadUrl = url;
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A new dialog is made only when none is open, so several page starts before a finish
			// share one dialog. No dialog is made while the activity is finishing.
			if (activity.progressDialog == null && !activity.isFinishing()) {
				activity.progressDialog = new LoadingDialog(activity, "正在加载，请稍候", null);
				activity.progressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing the field lets the next page start open a fresh dialog.
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog = null;
			}
		}
	}

	/** The page's title becomes the screen's. */
	private static class WebViewChromeClient extends WebChromeClient {
		private final WebViewActivity activity;

		WebViewChromeClient(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// An empty title is ignored, keeping the intent's title or the previous page's.
			if (!AppUtils.isEmpty(title)) {
				((TextView) activity.findViewById(R.id.textView1)).setText(title);
			}
		}
	}

	/** A download of the page (an APK) is handed to the download service. */
	private static class WebViewDownloadListener implements DownloadListener {
		private final WebViewActivity activity;

		WebViewDownloadListener(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// Every download takes this path whatever its MIME type. Encoding the URL keeps
			// characters such as & or ? from breaking the apk_url parameter.
			Intent intent = new Intent(activity, DownloadService.class);
			intent.setData(Uri.parse("download://apk/?apk_url=" + Uri.encode(url)));
			activity.startService(intent);
			Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
		}
	}

	/** The page shares itself (window.Share.share) to WeChat Moments. */
	private static class ShareJsInterface {
		private final WebViewActivity activity;

		ShareJsInterface(WebViewActivity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void share(final String title, final String description) {
			// Bridge methods run on a WebView background thread, so the work is moved to the UI
			// thread for toasts and view access.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.shareTitle = title;
					activity.shareDescription = description;
					// Without WeChat installed, the title and description are still stored but
					// nothing is sent.
					if (!activity.wxApi.isWXAppInstalled()) {
						Toast.makeText(activity, "你未安装微信", Toast.LENGTH_SHORT).show();
						return;
					}
					WXWebpageObject page = new WXWebpageObject();
					// The URL currently shown is preferred, and loadUrl is used only when getUrl
					// returns null.
					String shownUrl = activity.htmlView.getUrl();
					page.webpageUrl = shownUrl != null ? shownUrl : activity.loadUrl;
					WXMediaMessage msg = new WXMediaMessage(page);
					msg.title = title;
					msg.description = description;
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = activity.buildTransaction("webpage");
					req.message = msg;
					// WXSceneTimeline sends the page to Moments instead of a chat.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					activity.wxApi.sendReq(req);
				}
			});
		}
	}

	/** WeChat's answer to a share ("errCode" 0: done). */
	private static class ShareResultReceiver extends BroadcastReceiver {
		private final WebViewActivity activity;

		ShareResultReceiver(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing errCode reads as -1, so only an explicit 0 counts as success.
			boolean ok = intent.getIntExtra("errCode", -1) == 0;
			Toast.makeText(activity, ok ? "分享成功" : "分享未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
