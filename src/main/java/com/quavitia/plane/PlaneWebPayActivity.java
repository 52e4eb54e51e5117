package com.quavitia.plane;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Pay page that loads the URL from the "pay_url" extra. Nothing is loaded when the extra is null
 * or empty.
 */
public class PlaneWebPayActivity extends PlaneWebViewActivity {

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// On platforms from JELLY_BEAN_MR1 on, registers an object with no methods under the name
	// "Alipay" before the page loads.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    webView.addJavascriptInterface(new Object() {
	    },
		    "Alipay");
	url = getIntent().getStringExtra("pay_url");

	if (url != null && !TextUtils.isEmpty(url))
	    webView.loadUrl(url);

    }
}
