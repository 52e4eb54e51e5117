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
import unnamed.PayWebChromeClient;
import unnamed.PayWebViewClient;
import unnamed.SelectBankBackListener;
import unnamed.LdysOrderSuccessListener;
import unnamed.UmpBankUpdateRunnable;
import unnamed.BankTabTouchListener;
import unnamed.LeftListShowAnimListener;
import unnamed.RightListHideAnimListener;
import unnamed.LeftListHideAnimListener;
import unnamed.RightListShowAnimListener;
import unnamed.LdysBankItemClickListener;
import unnamed.AlipayBankItemClickListener;
import unnamed.BankListAdapter;
import unnamed.FinishReceiver;
import unnamed.DatabaseHelper;
import unnamed.AppUtils;
import unnamed.LoadingDialog;

/**
 * Bank selection for payment. The left tab lists banks from local data, and the right tab lists
 * banks fetched only when first needed. A WebView hosts the payment page.
 */
public class SelectBankActivity extends CommitOrderWapPayActivity {
	private TabSelectorView tabSelector;
	private BankListAdapter leftAdapter, rightAdapter;
	private ListView leftList, rightList;
	private Button leftTabButton, rightTabButton;
	private int currentTab = -1;
	private String checkResult = "";
	private ArrayList<String> bankNames;
	private FinishReceiver finishReceiver2;

	@Override
	protected void onQueryStart(String apiName) {
		super.onQueryStart(apiName);
	}

	@Override
	protected void onQueryEnd(String apiName, String result) {
		super.onQueryEnd(apiName, result);
		// getBanklist serves both the version request from onCreate and the "ali" request from
		// loadBankList. The shape of the response decides which list it updates.
		if ("getBanklist".equals(apiName)) {
			if (!AppUtils.isEmpty(result)) {
				try {
					JSONObject object = (JSONObject) new JSONTokener(
							result).nextValue();
					// opt returns the raw JSON value, so a numeric apicode never equals the string
					// "10000".
					if ("10000".equals(object.opt("apicode"))) {
						if (AppUtils.debugLog) {
							Log.i("test", "apipay update ");
						}
						JSONObject data = object.optJSONObject("data");
						JSONArray list, hot;
						list = data.optJSONArray("list");
						hot = data.optJSONArray("hot");
						// A response without "hot" fills the right list. Each bank becomes
						// "name_code", so name "A" with code "B" gives "A_B".
						if (hot == null) {
							if (list != null) {
								// Entries are appended. loadBankList only asks when bankNames is
								// empty, so the list is filled once.
								for (int i = 0; i < list.length(); i++) {
									JSONObject obj = list.optJSONObject(i);
									bankNames.add(obj.optString("name") + "_"
											+ obj.optString("code"));
								}
								rightAdapter
										.updateAlipateItem(bankNames);
								if (AppUtils.debugLog) {
									Log.i("test", "apipay update ");
								}
							}
						} else {
							// A response with "hot" goes to UmpBankUpdateRunnable through the
							// handler instead of being parsed here.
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
			// One loadingDialog field serves both the update dialog and the query dialog. It is
			// dismissed whatever the parse outcome.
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

		// Without a pay_way extra the value is 1.
		payWay = getIntent().getIntExtra("pay_way", 1);

		checkResult = (String) getIntent().getStringExtra(
				"SelectBankActivity.CHECK_RESULT");

		DatabaseHelper ldysBankDatabaseHelper = DatabaseHelper
				.getLdysBankDatabaseHelper(this);
		// The database stays open only long enough to read the data version.
		ldysBankDatabaseHelper.open();
		int dataVersion = ldysBankDatabaseHelper.getDataVersion();
		ldysBankDatabaseHelper.close();

		startQuery("getBanklist", "v=?", new String[] { String
				.valueOf(dataVersion) });

		((Button) findViewById(R.id.back_button))
				.setOnClickListener(new SelectBankBackListener(this));
		webView = (WebView) findViewById(R.id.webview);
		WebSettings setting = webView.getSettings();
		// Scripts in pages loaded here can call AlipayJsInterface under the global name "Alipay".
		// Renaming it breaks those calls.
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
		// The update dialog is shown only when no local banks exist yet. onQueryEnd or
		// onQueryError dismisses it.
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

		rightList.setVisibility(View.INVISIBLE);
		rightAdapter = new BankListAdapter(this);
		rightList.setAdapter(rightAdapter);

		leftTabButton.setOnTouchListener(tabTouchListener);
		rightTabButton.setOnTouchListener(tabTouchListener);

		finishReceiver2 = new FinishReceiver(this);
		IntentFilter filter = new IntentFilter();
		// This action string must match the broadcast sent elsewhere exactly, or this screen will
		// not close on it.
		filter.addAction("com.quavitia.dalritec.plane.CommitOrderDetailActivity.FinishBoradcast");
		registerReceiver(finishReceiver2, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Every created instance registers once.
		unregisterReceiver(finishReceiver2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Outside tab 1, including the initial -1, Back closes the screen. On tab 1 it first
			// walks back through the WebView history.
			if (currentTab != 1) {
				finish();
				return true;
			} else {
				if (webView.canGoBack()) {
					this.webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener leftItemListener = new LdysBankItemClickListener(this);

	private void requestOrder(String payValue) {
		// The listener is set before the request so it is in place when the order result arrives.
		LdysOrderRequester.setOnLDYSuccessListener(new LdysOrderSuccessListener(this, payValue));
		LdysOrderRequester.requestOrders(checkResult);
	}

	private AdapterView.OnItemClickListener rightItemListener = new AlipayBankItemClickListener(this);

	private void loadBankList() {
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
		// Repeated taps on the current tab do nothing. currentTab starts at -1, so the first
		// switch always runs. An unknown tab leaves currentTab unchanged.
		if (currentTab == tab) {
			return;
		}
		switch (tab) {
		case 0:
			currentTab = tab;
			leftTabButton.setTextColor(getResources().getColor(R.color.black));
			rightTabButton.setTextColor(getResources().getColor(R.color.gray));
			tabSelector.showLeft();

			// The left list slides in from one own-width to the right while the right list slides
			// out to the left. The listeners handle visibility when the animations end.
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

			// This mirrors tab 0: the left list leaves to the right and the right list enters from
			// the left.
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
		default:
			break;
		}
	}
}
