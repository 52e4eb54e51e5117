/*
 * Lets the user pick a bank to pay an order with, on two sliding tabs: card banks kept in a local
 * database on the left and Alipay banks fetched from the server on the right. Both lists come from
 * getBanklist queries; onQueryEnd tells the answers apart by whether the data carries a hot array,
 * storing card banks through UmpBankUpdateRunnable or filling the Alipay list directly. A card
 * bank requests an order through LdysOrderRequester and on success opens a separate pay screen,
 * while an Alipay bank loads checkResult's webpayurl in the page view. Loading dialogs, the page
 * view and order data belong to the parent activity, and a broadcast closes the screen.
 */
package com.quavitia.dalritec.plane;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quavitia.dalritec.plane.view.TabSelectorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.LdysOrderRequester;
import unnamed.DatabaseHelper;
import unnamed.AppUtils;
import unnamed.LoadingDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class SelectBankActivity extends CommitOrderWapPayActivity {
	private TabSelectorView tabSelector;
	private BankListAdapter leftAdapter, rightAdapter;
	private ListView leftList, rightList;
	private Button leftTabButton, rightTabButton;
	/**
	 * -1 until a tab is touched; 1 means the Alipay tab, where Back steps through the page
	 * history.
	 */
	private int currentTab = -1;
	/**
	 * The order check answer passed in by the caller as JSON; read for ump and webpayurl when a
	 * bank is tapped.
	 */
	private String checkResult = "";
	/**
	 * Alipay banks as name_code strings; empty until the first type=ali answer, which loadBankList
	 * relies on to query only once.
	 */
	private ArrayList<String> bankNames;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private FinishReceiver finishReceiver2;

	@Override
	protected void onQueryStart(String apiName) {
		super.onQueryStart(apiName);
	}

	@Override
	protected void onQueryEnd(String apiName, String result) {
		super.onQueryEnd(apiName, result);
		// Both bank list queries, the card one from onCreate and the Alipay one from loadBankList,
		// share this api name.
		if ("getBanklist".equals(apiName)) {
			if (!AppUtils.isEmpty(result)) {
				try {
					JSONObject object = (JSONObject) new JSONTokener(
							result).nextValue();
					// opt returns the raw value, so this matches only when apicode arrives as the
					// string 10000, not as a number.
					if ("10000".equals(object.opt("apicode"))) {
						if (AppUtils.debugLog) {
							Log.i("test", "apipay update ");
						}
						JSONObject data = object.optJSONObject("data");
						JSONArray list, hot;
						list = data.optJSONArray("list");
						hot = data.optJSONArray("hot");
						// No hot array marks the Alipay answer; an answer with one is the card
						// bank list.
						if (hot == null) {
							if (list != null) {
								for (int i = 0; i < list.length(); i++) {
									JSONObject obj = list.optJSONObject(i);
									// Entries are appended, not replaced; loadBankList sends this
									// query only while the list is empty.
									bankNames.add(obj.optString("name") + "_"
											+ obj.optString("code"));
								}
								rightAdapter
										.updateAlipayItem(bankNames);
								if (AppUtils.debugLog) {
									Log.i("test", "apipay update ");
								}
							}
						} else {
							// The raw answer is parsed again inside the runnable, which stores the
							// card banks and reloads the left list.
							final String finalResult = result;
							handler.post(new UmpBankUpdateRunnable(this,
									finalResult));
							if (AppUtils.debugLog) {
								Log.i("test", "ump bank update");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Closed whatever the answer held, including unparsable JSON or another apicode.
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
			loadingDialog = null;
		}
	}

	@Override
	protected void onQueryError(String apiName) {
		super.onQueryError(apiName);
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_bank_activity);

		// Defaults to 1 when the caller gives no pay_way.
		payWay = getIntent().getIntExtra("pay_way", 1);

		checkResult = (String) getIntent().getStringExtra(
				"SelectBankActivity.CHECK_RESULT");

		DatabaseHelper ldysBankDatabaseHelper = DatabaseHelper
				.getLdysBankDatabaseHelper(this);
		// The database is opened only to read its data version, which goes out as v with the card
		// bank query.
		ldysBankDatabaseHelper.open();
		int dataVersion = ldysBankDatabaseHelper.getDataVersion();
		ldysBankDatabaseHelper.close();

		startQuery("getBanklist", "v=?", new String[] { String
				.valueOf(dataVersion) });

		((Button) findViewById(R.id.back_button))
				.setOnClickListener(new SelectBankBackListener(this));
		webView = (WebView) findViewById(R.id.webview);
		WebSettings setting = webView.getSettings();
		// Scripts in the pay page's site (orderInfos) can call AlipayJsInterface under the global
		// name "Alipay". Renaming it breaks those calls.
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("UTF-8"); // 设置默认为utf-8，防止中文乱码
		webView.setWebViewClient(new PayWebViewClient(this));
		webView.setWebChromeClient(new PayWebChromeClient(this));
		AlipayJsInterface alipay = new AlipayJsInterface(this);
		webView.addJavascriptInterface(alipay, "Alipay");

		leftTabButton = (Button) findViewById(R.id.tab_left);
		rightTabButton = (Button) findViewById(R.id.tab_right);
		tabSelector = (TabSelectorView) findViewById(R.id.tab_selector);

		// 加载ldys银行列表区域
		leftList = (ListView) findViewById(R.id.left);
		leftList.setOnItemClickListener(leftItemListener);
		leftList.setVisibility(View.VISIBLE);
		leftAdapter = new BankListAdapter(this);
		leftList.setAdapter(leftAdapter);

		leftAdapter.updateItems();
		// An empty local database leaves nothing to show, so a dialog waits for the card bank
		// answer; it has no cancel listener.
		if (leftAdapter.getCount() <= 0) {
			loadingDialog = new LoadingDialog(this, "正在更新银行列表...", null);
			loadingDialog.show();
		}

		// 网页支付区域先隐藏
		webView.setVisibility(View.INVISIBLE);

		// 加载完整银行区域
		bankNames = new ArrayList<String>();
		rightList = (ListView) findViewById(R.id.right);
		rightList.setOnItemClickListener(rightItemListener);

		// Hidden until the Alipay tab is chosen; ListAnimListener shows it as it slides in.
		rightList.setVisibility(View.INVISIBLE);
		rightAdapter = new BankListAdapter(this);
		rightList.setAdapter(rightAdapter);

		// Touch rather than click listeners, so the tab switches on finger down.
		leftTabButton.setOnTouchListener(tabTouchListener);
		rightTabButton.setOnTouchListener(tabTouchListener);

		finishReceiver2 = new FinishReceiver(this);
		IntentFilter filter = new IntentFilter();
		// Must match the action the sender of this broadcast uses, or the screen never closes on
		// it.
		filter.addAction("com.quavitia.dalritec.plane.CommitOrderDetailActivity.FinishBoradcast");
		registerReceiver(finishReceiver2, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(finishReceiver2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves the screen outright on the card tab, and also before any tab has been
			// touched.
			if (currentTab != 1) {
				finish();
				return true;
			} else {
				// On the Alipay tab Back first walks the page history; with none left it falls to
				// the parent's handling.
				if (webView.canGoBack()) {
					this.webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener leftItemListener = new LdysBankItemClickListener(this);

	/**
	 * The listener is set before the request so the answer reaches it; payValue is the tapped
	 * bank's name_code string.
	 */
	private void requestOrder(String payValue) {
		LdysOrderRequester.setOnLDYSuccessListener(new LdysOrderSuccessListener(this, payValue));
		LdysOrderRequester.requestOrders(checkResult);
	}

	private AdapterView.OnItemClickListener rightItemListener = new AlipayBankItemClickListener(this);

	private void loadBankList() {
		// Queries only while no Alipay bank is known, so touching the tab again after a loaded
		// list sends nothing.
		if (bankNames.size() == 0) {
			loadingDialog = new LoadingDialog(this, "正在查询，请稍候...", null);
			loadingDialog.show();
			startQuery("getBanklist", "type=?", new String[] { "ali" });
			if (AppUtils.debugLog) {
				Log.i("test", "apipay 银行列表");
			}
		}
	}

	private View.OnTouchListener tabTouchListener = new BankTabTouchListener(this);

	private void switchTab(int tab) {
		// Repeated touches on the current tab do nothing; the initial -1 lets the first touch on
		// either tab animate.
		if (currentTab == tab) {
			return;
		}
		switch (tab) {
		case 0:
			currentTab = tab;
			leftTabButton.setTextColor(getResources().getColor(R.color.black));
			rightTabButton.setTextColor(getResources().getColor(R.color.gray));
			tabSelector.showLeft();

			// The left list slides in from one width to the right while the right list slides out
			// to the left.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(getResources().getInteger(
					android.R.integer.config_mediumAnimTime));
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setAnimationListener(new LeftListShowAnimListener(this));
			leftList.startAnimation(animation);

			TranslateAnimation animation2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation2.setDuration(getResources().getInteger(
					android.R.integer.config_mediumAnimTime));
			animation2.setInterpolator(new DecelerateInterpolator());
			animation2.setAnimationListener(new RightListHideAnimListener(this));
			rightList.startAnimation(animation2);
			break;
		case 1:
			currentTab = tab;
			leftTabButton.setTextColor(getResources().getColor(R.color.gray));
			rightTabButton.setTextColor(getResources().getColor(R.color.black));
			tabSelector.showRight();

			// Mirror of tab 0: the left list slides out to the right while the right list slides
			// in from the left.
			TranslateAnimation animation3 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation3.setDuration(getResources().getInteger(
					android.R.integer.config_mediumAnimTime));
			animation3.setInterpolator(new DecelerateInterpolator());
			animation3.setAnimationListener(new LeftListHideAnimListener(this));
			leftList.startAnimation(animation3);
			TranslateAnimation animation4 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation4.setDuration(getResources().getInteger(
					android.R.integer.config_mediumAnimTime));
			animation4.setInterpolator(new DecelerateInterpolator());
			animation4.setAnimationListener(new RightListShowAnimListener(this));
			rightList.startAnimation(animation4);
			break;
		// Any other tab number is ignored and currentTab keeps its value.
		default:
			break;
		}
	}

	/** The banks of a tab, each "name_code", shown by name. */
	private static class BankListAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * Replaced, not edited, by both update methods.
		 */
		private ArrayList<String> items = new ArrayList<String>();

		BankListAdapter(Context context) {
			this.context = context;
		}

		/** The card banks kept on the phone. */
		void updateItems() {
			DatabaseHelper db = DatabaseHelper.getLdysBankDatabaseHelper(context);
			db.open();
			items = db.getBanks();
			db.close();
			notifyDataSetChanged();
		}

		/** The banks paying through Alipay. */
		void updateAlipayItem(ArrayList<String> banks) {
			// Copied, so later appends to bankNames leave this list alone until the next update.
			items = new ArrayList<String>(banks);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		/**
		 * Both helpers split at the last underscore, so a name holding underscores survives:
		 * A_B_12 gives name A_B and code 12; with no underscore the whole string is the name and
		 * the code is empty.
		 */
		static String nameOf(String item) {
			int at = item.lastIndexOf('_');
			return at >= 0 ? item.substring(0, at) : item;
		}

		static String codeOf(String item) {
			int at = item.lastIndexOf('_');
			return at >= 0 ? item.substring(at + 1) : "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when it is a TextView, otherwise builds one.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = AppUtils.dp2px(context, 14);
			row.setPadding(pad, pad, pad, pad);
			row.setText(nameOf(items.get(position)));
			return row;
		}
	}

	/**
	 * Keeps the card banks of the answer ({"data": {"v", "list": [{"name", "code"}], "hot":
	 * [codes]}}) and shows them.
	 */
	private static class UmpBankUpdateRunnable implements Runnable {
		private final SelectBankActivity activity;
		private final String result;

		UmpBankUpdateRunnable(SelectBankActivity activity, String result) {
			this.activity = activity;
			this.result = result;
		}

		@Override
		public void run() {
			try {
				JSONObject data = new JSONObject(result).optJSONObject("data");
				JSONArray list = data.optJSONArray("list");
				JSONArray hot = data.optJSONArray("hot");
				ArrayList<String[]> banks = new ArrayList<String[]>();
				// Each loop ends at once when its array is missing; null bank entries are skipped.
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject bank = list.optJSONObject(i);
					if (bank != null) {
						banks.add(new String[] {bank.optString("name"), bank.optString("code")});
					}
				}
				ArrayList<String> hotCodes = new ArrayList<String>();
				for (int i = 0; hot != null && i < hot.length(); i++) {
					hotCodes.add(hot.optString(i));
				}
				DatabaseHelper db = DatabaseHelper.getLdysBankDatabaseHelper(activity);
				db.open();
				// Version, banks and hot codes go to the database in one call; onCreate reads the
				// version back on the next start.
				db.updateBanks(data.optInt("v"), banks, hotCodes);
				db.close();
				// Reloads the left list from the database just written.
				activity.leftAdapter.updateItems();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** A card bank: the UMPay order is made, then the card pay screen opens. */
	private static class LdysBankItemClickListener implements AdapterView.OnItemClickListener {
		private final SelectBankActivity activity;

		LdysBankItemClickListener(SelectBankActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Passes the name_code string on; it is split into name and code when the pay screen
			// opens.
			activity.requestOrder(activity.leftAdapter.getItem(position));
		}
	}

	/** The UMPay order is made: the card pay screen (liandongyoushi.LDYSPayActivity) opens for the bank. */
	private static class LdysOrderSuccessListener implements LdysOrderRequester.OnLDYSuccessListener {
		private final SelectBankActivity activity;
		private final String payValue;

		LdysOrderSuccessListener(SelectBankActivity activity, String payValue) {
			this.activity = activity;
			this.payValue = payValue;
		}

		@Override
		public void onSuccess(JSONObject orderResult) {
			// Starts as an empty object so a checkResult that fails to parse still yields text.
			JSONObject ump = new JSONObject();
			try {
				// optJSONObject gives null when ump is missing, which goes out as an empty string
				// below.
				ump = new JSONObject(activity.checkResult).optJSONObject("ump");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Named by string, so the class is only looked up when the intent starts.
			Intent intent = new Intent().setClassName(activity, "com.quavitia.liandongyoushi.LDYSPayActivity");
			intent.putExtra("orderresult", orderResult.toString());
			intent.putExtra("ump", ump == null ? "" : ump.toString());
			intent.putExtra("bankname", BankListAdapter.nameOf(payValue));
			intent.putExtra("bankcode", BankListAdapter.codeOf(payValue));
			// The parent's order2, when present, supplies order id and OTA name; otherwise the id
			// comes from the order answer and the OTA name is empty.
			intent.putExtra("orderid", activity.order2 == null ? orderResult.optString("orderid") : activity.order2.getOrderid());
			intent.putExtra("ota", activity.order2 == null ? "" : activity.order2.getOtaname());
			activity.startNextActivity(intent);
		}

		@Override
		public void onFailed(String message) {
			// The failure message is only shown; the user can tap another bank.
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** An Alipay bank: its pay page opens in the page view. */
	private static class AlipayBankItemClickListener implements AdapterView.OnItemClickListener {
		private final SelectBankActivity activity;

		AlipayBankItemClickListener(SelectBankActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// checkResult is parsed on each tap; a missing or unparsable webpayurl leaves the
			// screen unchanged.
			String bank = activity.rightAdapter.getItem(position);
			String payUrl = "";
			try {
				payUrl = new JSONObject(activity.checkResult).optString("webpayurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (AppUtils.isEmpty(payUrl)) {
				return;
			}
			// Set before the page loads, so the site kept for the Alipay script interface matches
			// the page shown.
			activity.orderInfos = payUrl;
			activity.webView.setVisibility(View.VISIBLE);
			activity.rightList.setVisibility(View.INVISIBLE);
			// The bank code is appended as one more query parameter: code 12 adds &bank=12.
			activity.webView.loadUrl(payUrl + "&bank=" + BankListAdapter.codeOf(bank));
		}
	}

	/** Touching a tab shows its banks; the Alipay banks are fetched the first time. */
	private static class BankTabTouchListener implements View.OnTouchListener {
		private final SelectBankActivity activity;

		BankTabTouchListener(SelectBankActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on finger down; returning false leaves the event to the button's own
			// handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v == activity.rightTabButton) {
					activity.switchTab(1);
					activity.loadBankList();
				} else {
					activity.switchTab(0);
				}
			}
			return false;
		}
	}

	/** The list sliding in shows; the one sliding out hides. */
	private static class ListAnimListener implements Animation.AnimationListener {
		private final View list;
		private final boolean show;

		ListAnimListener(View list, boolean show) {
			this.list = list;
			this.show = show;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Shown at the start so the slide-in is seen.
			if (show) {
				list.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hidden only at the end so the slide-out plays; without this the list would reappear
			// in place once the animation ends.
			if (!show) {
				list.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	private static class LeftListShowAnimListener extends ListAnimListener {
		LeftListShowAnimListener(SelectBankActivity activity) {
			super(activity.leftList, true);
		}
	}

	private static class LeftListHideAnimListener extends ListAnimListener {
		LeftListHideAnimListener(SelectBankActivity activity) {
			super(activity.leftList, false);
		}
	}

	private static class RightListShowAnimListener extends ListAnimListener {
		RightListShowAnimListener(SelectBankActivity activity) {
			super(activity.rightList, true);
		}
	}

	private static class RightListHideAnimListener extends ListAnimListener {
		RightListHideAnimListener(SelectBankActivity activity) {
			super(activity.rightList, false);
		}
	}

	/** Bank pay pages open in the page view, a wait dialog while one loads. */
	private static class PayWebViewClient extends WebViewClient {
		private final SelectBankActivity activity;

		PayWebViewClient(SelectBankActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this view, and returning true stops the system from handing it
			// to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// webBridge is the parent's dialog field; one dialog at most across chained loads, and
			// none on a finishing screen.
			if (activity.webBridge == null && !activity.isFinishing()) {
				activity.webBridge = new LoadingDialog(activity, "正在加载，请稍候", null);
				activity.webBridge.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Nulling it lets the next page start show a fresh dialog.
			if (activity.webBridge != null) {
				activity.webBridge.cancel();
				activity.webBridge = null;
			}
		}
	}

	/** Closing the pay page closes the screen. */
	private static class PayWebChromeClient extends WebChromeClient {
		private final SelectBankActivity activity;

		PayWebChromeClient(SelectBankActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCloseWindow(WebView window) {
			// Fires when the page's script closes its window.
			activity.finish();
		}
	}

	private static class SelectBankBackListener implements View.OnClickListener {
		private final SelectBankActivity activity;

		SelectBankBackListener(SelectBankActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The order's payment was settled elsewhere: the screen closes. */
	private static class FinishReceiver extends BroadcastReceiver {
		private final SelectBankActivity activity;

		FinishReceiver(SelectBankActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the registered action closes this screen.
			activity.finish();
		}
	}
}
