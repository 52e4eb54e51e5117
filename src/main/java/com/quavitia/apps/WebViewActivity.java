package com.quavitia.apps;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.common.WebViewWrap;
import com.quavitia.dalritec.plane.R;

/**
 * Shows the H5 page given in the "h5url" extra under the "title" extra. A loading view from
 * createLoadView covers the page while it loads; the title bar's right button reloads it.
 */
public class WebViewActivity extends BaseActivity {

    private static final int MAX_TITLE_LENGTH = 12;

    protected KxTitleView titleView;
    protected WebViewWrap webView;
    private View loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        titleView = (KxTitleView) findViewById(R.id.mTileRoot);
        webView = (WebViewWrap) findViewById(R.id.webwiew);

        titleView.setTitle(getIntent().getStringExtra("title"));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRefreshVisible(true);

        loadView = createLoadView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((ViewGroup) webView.getParent()).addView(loadView, params);
        loadView.setVisibility(View.GONE);

        webView.setWebViewListener(new WebViewWrap.WebViewListener() {
            @Override
            public void onLoadStart() {
                loadView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadEnd() {
                hideLoading();
            }
        });
        String url = getIntent().getStringExtra("h5url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * The view shown over the page while it loads.
     */
    protected View createLoadView() {
        return new ProgressBar(this);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }

    protected void setRefreshVisible(boolean visible) {
        titleView.setRightButton1Text(visible ? "刷新" : "");
        titleView.setRightButton1OnClickListener(visible ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        } : null);
    }

    /**
     * A page title made from a message text: trimmed and cut to a title bar's length.
     */
    public static String formatTitle(String text) {
        if (text == null) {
            return "";
        }
        String title = text.trim();
        return title.length() > MAX_TITLE_LENGTH ? title.substring(0, MAX_TITLE_LENGTH) + "…" : title;
    }

    /** The address a subclass loads itself. */
    protected String url;
}
