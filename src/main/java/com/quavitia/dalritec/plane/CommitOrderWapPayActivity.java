package com.quavitia.dalritec.plane;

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

import unnamed.AlipayJsInterface;
import unnamed.AppUtils;
import unnamed.LoadingDialog;
import unnamed.WapPayBackClickListener;
import unnamed.WapPayChromeClient;
import unnamed.WapPayWebViewClient;

public class CommitOrderWapPayActivity extends CommitOrderDetailActivity {
	public String orderInfos;
	public WebView webView;
	public Order order2;
	public LoadingDialog webBridge;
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
		webView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		if (!visible) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("UTF-8");

			webView.setWebViewClient(new WapPayWebViewClient(this));
			webView.setWebChromeClient(new WapPayChromeClient(this));

			webView.addJavascriptInterface(new AlipayJsInterface(this),
					"Alipay");

			if (!AppUtils.isEmpty(orderInfos))
				webView.loadUrl(orderInfos);
			
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
}
