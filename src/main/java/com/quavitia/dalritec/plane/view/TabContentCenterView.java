/*
 * The user-center tab page. It inflates tab_content_center, wires each menu button to its own
 * listener class with this view passed in, and shows a logged-in or logged-out header based on the
 * first stored account. Listener and task classes reach private state and actions through the
 * static accessors: the loading dialog, the context, the login flag, intent launching, the three
 * share paths and account refresh. Sharing goes to the WeChat timeline through its SDK, to Weibo's
 * edit activity, or to an SMS compose screen. An online config parameter, "center_activity",
 * controls an optional promo section whose image flag is kept per key in SharedPreferences.
 */
package com.quavitia.dalritec.plane.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.plane.MainActivity;
import com.quavitia.dalritec.plane.R;
import com.quavitia.dalritec.plane.bean.Account;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.WeiboMissingDialogListener;
import unnamed.AccountRefreshTask;
import unnamed.OrderButtonClickListener;
import unnamed.TripButtonClickListener;
import unnamed.PassengersButtonClickListener;
import unnamed.CouponsButtonClickListener;
import unnamed.CertificateButtonClickListener;
import unnamed.ComplainButtonClickListener;
import unnamed.SettingsButtonClickListener;
import unnamed.AboutButtonClickListener;
import unnamed.AccountHandler;
import unnamed.AccountDao;
import unnamed.AppUtils;
import unnamed.LoadingDialog;
import unnamed.LoginButtonClickListener;
import unnamed.LefenButtonClickListener;
import unnamed.UserExpButtonClickListener;
import unnamed.OtaButtonClickListener;
import unnamed.KtvButtonClickListener;
import unnamed.ExternalChannelClickListener;
import unnamed.CenterActivityClickListener;
import unnamed.WeixinMissingDialogListener;
import unnamed.WeixinVersionDialogListener;

/**
 * TabContentCenterView
 *
 */
public class TabContentCenterView extends RelativeLayout {
	/**
	 * Created and registered once in initView; shareToWeixin depends on it.
	 */
	private IWXAPI wxApi;

	/**
	 * The constructor context. initView casts it to Activity for the channel check, and
	 * startIntent uses MainActivity's launcher when the context is one.
	 */
	private Context context;

	/**
	 * Created before the layout is inflated. startAccountRefresh starts the background task only
	 * when this is non-null, and getAccountHandler hands it out.
	 */
	private AccountHandler accountHandler;

	public TabContentCenterView(Context context) {
		super(context);
		initView(context);
	}

	public TabContentCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TabContentCenterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Written and read only through setLoadingDialog and getLoadingDialog.
	 */
	private LoadingDialog callback;

	/**
	 * Written only by updateAccountView and read by listeners through isLoggedIn, so it reflects
	 * the stored account as of the last updateAccountView call.
	 */
	private boolean loggedIn;

	/**
	 * Builds a transaction id as prefix plus the current milliseconds; for example, "img" at 12345
	 * ms gives "img12345". A null prefix yields only the digits.
	 */
	private String appendTimestamp(String prefix) {
		return prefix == null ? String.valueOf(System.currentTimeMillis())
				: prefix + System.currentTimeMillis();
	}

	/**
	 * Reads "center_activity" as a JSON array of flag, caption, share image and key, for example
	 * [1,"Go","a.png","k1"]. Invalid JSON or fewer than four elements keeps the defaults, which
	 * hides the section. The section shows only when the flag is 1 and both image and key are
	 * non-empty. The return value is the stored boolean for the key, defaulting to true; for the
	 * example with nothing stored, the section and its image show and the method returns true.
	 */
	public boolean checkCenterActivityVisibility() {
		boolean ret = false;
		View textView = findViewById(R.id.center_activity_text);
		String cfgStr = "";
		int isVisible = 0;
		String shareImg = "";
		String key = "";
		try {
			cfgStr = MobclickAgent.getConfigParams(context,
					"center_activity");
			JSONArray json = new JSONArray(cfgStr);
			if (json != null && json.length() >= 4) {
				isVisible = (json.optInt(0) == 1) ? 1 : 0;
				// cfgStr is reused: from here on it holds the button caption, not the raw JSON.
				cfgStr = json.optString(1);
				shareImg = json.optString(2);
				key = json.optString(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (isVisible == 0 || AppUtils.isEmpty(shareImg)
				|| AppUtils.isEmpty(key)) {
			textView.setVisibility(View.GONE);
			return false;
		}
		textView.setVisibility(View.VISIBLE);
		SharedPreferences sp = context.getSharedPreferences(
				"CheckCenterActivityVisibility", Activity.MODE_PRIVATE);
		Button btn = (Button) findViewById(R.id.center_activity_button);
		btn.setText(cfgStr);
		btn.setOnClickListener(new CenterActivityClickListener(this, sp, key,
				shareImg));
		// A key never written reads as true, so a new key shows center_activity_img. The same
		// prefs and key go to CenterActivityClickListener above.
		ret = sp.getBoolean(key, true);
		View view = findViewById(R.id.center_activity_img);
		view.setVisibility(ret ? View.VISIBLE : View.INVISIBLE);
		return ret;
	}

	public void hideUserCenterTipIcon() {
		findViewById(R.id.tab_content_center_userinfo_tip_icon).setVisibility(
				View.INVISIBLE);
	}

	public void showUserCenterTipIcon() {
		findViewById(R.id.tab_content_center_userinfo_tip_icon).setVisibility(
				View.VISIBLE);
	}

	/**
	 * The context and accountHandler are set before any listener is built, because listeners
	 * receive this view and read them through the accessors. The layout is inflated without a
	 * parent and then added as a child. The method ends with updateAccountView so the header is
	 * correct on first display.
	 */
	private void initView(Context context) {
		this.context = context;
		accountHandler = new AccountHandler(this);
		View view = LayoutInflater.from(context).inflate(
				R.layout.tab_content_center, null);
		this.addView(view);

		wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WX_APP_ID",
				false);
		// The same app id given to createWXAPI is registered here, before shareToWeixin can call
		// sendReq.
		wxApi.registerApp("YOUR_WX_APP_ID");

		((Button) findViewById(R.id.center_userinfo_login_button))
				.setOnClickListener(new LoginButtonClickListener(this));

		((Button) view.findViewById(R.id.center_order_button))
				.setOnClickListener(new OrderButtonClickListener(this));

		((Button) view.findViewById(R.id.center_trip_button))
				.setOnClickListener(new TripButtonClickListener(this));

		((Button) view.findViewById(R.id.center_passengers_button))
				.setOnClickListener(new PassengersButtonClickListener(this));

		((Button) view.findViewById(R.id.center_coupons_button))
				.setOnClickListener(new CouponsButtonClickListener(this));

		((Button) view.findViewById(R.id.center_certificate_button))
				.setOnClickListener(new CertificateButtonClickListener(this));

		((Button) view.findViewById(R.id.center_complain_button))
				.setOnClickListener(new ComplainButtonClickListener(this));

		((Button) view.findViewById(R.id.center_settings_button))
				.setOnClickListener(new SettingsButtonClickListener(this));

		((Button) view.findViewById(R.id.center_about_button))
				.setOnClickListener(new AboutButtonClickListener(this));

		((Button) view.findViewById(R.id.center_lefen_button))
				.setOnClickListener(new LefenButtonClickListener(this));

		((Button) view.findViewById(R.id.center_user_exp_button))
				.setOnClickListener(new UserExpButtonClickListener(this));

		((Button) view.findViewById(R.id.center_ota_button))
				.setOnClickListener(new OtaButtonClickListener(this));

		((Button) view.findViewById(R.id.center_ktv))
				.setOnClickListener(new KtvButtonClickListener(this));

		// The cast requires the context to be an Activity. The 360 entry and its listener are set
		// up only when the channel check matches "360_Market"; otherwise the entry is hidden.
		if (AppUtils.isChannelMarket((Activity) context, "360_Market")) {
			view.findViewById(R.id.center_360).setVisibility(View.VISIBLE);
			view.findViewById(R.id.center_360_button)
					.setOnClickListener(new ExternalChannelClickListener(this,
							context));
		} else {
			view.findViewById(R.id.center_360).setVisibility(View.GONE);
		}
		updateAccountView();
	}

	/**
	 * Launches through MainActivity.startNextActivity when hosted there, and falls back to plain
	 * startActivity otherwise.
	 */
	private void startIntent(Intent intent) {
		if (context instanceof MainActivity) {
			((MainActivity) context).startNextActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Detects Weibo by whether its package data directory exists under the data directory. If it
	 * exists, sends plain text straight to Weibo's EditActivity; otherwise shows an error dialog
	 * saying Weibo is not installed.
	 */
	private void shareToWeibo() {
		String weiboPkgPath = Environment.getDataDirectory().getAbsolutePath()
				+ "/data/com.sina.weibo";
		File f = new File(weiboPkgPath);
		if (f.exists()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"分享飞途票务：【飞途票务客户端：随时随地都能淘特价啦！http://share.example/2vcodeforplapp.html】 @飞途移动");
			intent.setClassName("com.sina.weibo",
					"com.sina.weibo.EditActivity");
			// NEW_TASK is what Android requires when startActivity is called from a non-Activity
			// context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startIntent(intent);
		} else {
			AlertDialog d = new AlertDialog.Builder(context).create();
			d.setTitle("错误");
			d.setMessage("你未安装微博");
			d.setButton("关闭", new WeiboMissingDialogListener(this));
			d.show();
		}
	}

	private void sendSms() {
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		// "sms:" with no number opens a compose screen with an empty recipient; the body comes
		// from the sms_body extra.
		smsIntent.setData(Uri.parse("sms:"));
		smsIntent
				.putExtra(
						"sms_body",
						"亲，【飞途票务】买特价机票利器，花火车钱坐大灰机，快来下载淘淘吧！http://short.example/app");
		smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIntent(smsIntent);
	}

	/**
	 * b becomes true only when WeChat is installed and its supported API level is at least
	 * 0x21020001; each failing check shows its own error dialog instead. On success it sends a
	 * webpage message with a view_1 thumbnail to the timeline scene. The transaction id is "img"
	 * plus the current milliseconds, so each request gets a distinct id.
	 */
	private void shareToWeixin() {
		boolean b = false;
		if (!wxApi.isWXAppInstalled()) {
			AlertDialog d = new AlertDialog.Builder(context).create();
			d.setTitle("错误");
			d.setMessage("你未安装微信");
			d.setButton("关闭", new WeixinMissingDialogListener(this));
			d.show();
		} else if (wxApi.getWXAppSupportAPI() < 0x21020001) {
			AlertDialog d = new AlertDialog.Builder(context).create();
			d.setTitle("错误");
			d.setMessage("你安装的微信不支持分享到朋友圈，请升级微信");
			d.setButton("关闭", new WeixinVersionDialogListener(this));
			d.show();
		} else {
			b = true;
		}
		if (b) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://share.example/2vcodeforplapp.html";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "飞途票务淘翻特价";
			msg.description = "亲，【飞途票务】买特价机票利器，花火车钱坐大灰机，快来下载淘淘吧！";
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.view_1);
			msg.thumbData = AppUtils.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = appendTimestamp("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}

	public void setLogoutClickListener(OnClickListener listener) {
		((Button) findViewById(R.id.center_userinfo_logout_button))
				.setOnClickListener(listener);
	}

	/**
	 * Each call runs AccountRefreshTask on a new plain thread, not on the UI thread.
	 */
	private void startAccountRefresh() {
		if (null != accountHandler) {
			new Thread(new AccountRefreshTask(this)).start();
		}
	}

	// Accessors used by the listener and task classes
	public static LoadingDialog setLoadingDialog(TabContentCenterView view,
			LoadingDialog dialog) {
		// Returns the same dialog, so a caller can store and use it in one expression.
		view.callback = dialog;
		return dialog;
	}

	public static LoadingDialog getLoadingDialog(TabContentCenterView view) {
		return view.callback;
	}

	public static void doStartIntent(TabContentCenterView view, Intent intent) {
		view.startIntent(intent);
	}

	public static boolean isLoggedIn(TabContentCenterView view) {
		return view.loggedIn;
	}

	public static Context getViewContext(TabContentCenterView view) {
		return view.context;
	}

	public static void doShareToWeixin(TabContentCenterView view) {
		view.shareToWeixin();
	}

	public static void doShareToWeibo(TabContentCenterView view) {
		view.shareToWeibo();
	}

	public static void doSendSms(TabContentCenterView view) {
		view.sendSms();
	}

	public static void doStartAccountRefresh(TabContentCenterView view) {
		view.startAccountRefresh();
	}

	public static AccountHandler getAccountHandler(TabContentCenterView view) {
		return view.accountHandler;
	}

	/**
	 * Opens AccountDao only around the single read of the first account. A null account or an
	 * empty uname counts as logged out: the login/register button style, the visible hint, and
	 * hidden coupons and logout views. Otherwise the header shows the username, keeps the hint's
	 * space with INVISIBLE, and shows the coupons and logout views. Padding is set after
	 * setBackgroundResource in both branches, because changing the background can reset padding to
	 * the drawable's own.
	 */
	public void updateAccountView() {
		AccountDao dao = new AccountDao(context);
		dao.open();
		Account account = dao.getFirstAccount();
		dao.close();
		Button loginButton = (Button) findViewById(R.id.center_userinfo_login_button);
		View tipView = findViewById(R.id.center_userinfo_hint);
		View couponsView = findViewById(R.id.center_userinfo_coupons_hint);
		View logoutButton = findViewById(2131362287);
		if (account == null || AppUtils.isEmpty(account.getUname())) {
			loggedIn = false;
			loginButton
					.setBackgroundResource(R.drawable.center_user_login_button_selector);
			loginButton.setText(Html.fromHtml("登录/注册"));
			loginButton.setPadding(AppUtils.dp2px(context, 10), 0, 0, 0);
			tipView.setVisibility(View.VISIBLE);
			couponsView.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
		} else {
			loggedIn = true;
			loginButton
					.setBackgroundResource(R.drawable.center_hello_button_selector);
			// Only the username sits inside the font tag, so only it is drawn in #0b6ac4 after the
			// plain label.
			loginButton
					.setText(Html
							.fromHtml("用户名 <font color=\"#0b6ac4\">"
									+ account.getUname()
									+ "</font>"));
			loginButton.setPadding(AppUtils.dp2px(context, 10), 0, 0, 0);
			tipView.setVisibility(View.INVISIBLE);
			couponsView.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
		}
	}
}
