/*
 * Hosts a hotel web page inside a full-size frame: construction inflates a layout holding a title
 * bar and a WebView, configures the WebView and starts loading a fixed mobile page at once. Page
 * start and finish events from HotelWebViewClient go to a single HotelSearchListener as
 * showLoading and hideLoading. That listener is called without a null check, so it should be set
 * before the first page event arrives. Downloads and mailto/tel links are handed to other apps
 * through ACTION_VIEW intents. onResume and onPause record page entry and exit for analytics under
 * one shared page key.
 */
package com.quavitia.apps.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.dalritec.plane.R;

/**
 * The TrackedPage contract is met by onResume and onPause below, which the owner calls when this
 * page is shown or hidden.
 */
public class HotelView extends FrameLayout implements TrackedPage {

    /** 控件对象 -- 标题 **/
    private KxTitleView titleView;

    /** 加载控件 **/
    private WebView webView;

    /**
     * Field initializers run before the constructor body, so this value is already set when
     * initView passes it to loadUrl.
     */
    private String url = "http://m.hotels.example/hotel.html?fromid=jipiao-in-app_iphone_Market_H5";

    private View contentView;

    /**
     * Loading begins inside this constructor, so page callbacks can fire soon after the view is
     * created.
     */
    public HotelView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Driven by HotelWebViewClient: onPageStarted calls showLoading and onPageFinished calls
     * hideLoading, once for each page the WebView loads.
     */
    public interface HotelSearchListener {
        public void showLoading();

        public void hideLoading();
    }

    private HotelSearchListener listener;

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setHotelMainSearchViewListener(HotelSearchListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {

        // Inflating with a null root ignores the layout_ attributes of the layout's root element,
        // so the content gets FrameLayout's default params from addView.
        contentView = LayoutInflater.from(context).inflate(R.layout.activity_webview, null);
        addView(contentView);

        // 头部
        titleView = (KxTitleView) this.findViewById(R.id.mTileRoot);
        // These lookups search the children of this frame, so they only find the views after
        // contentView has been added above.
        webView = (WebView) this.findViewById(R.id.webwiew);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of using cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("UTF-8");
        // DOM storage must be on for the page's localStorage and sessionStorage to work.
        settings.setDomStorageEnabled(true);// 本地存储

        // All three handlers are installed before loadUrl, so the first page load already reports
        // to them.
        webView.setDownloadListener(new HotelDownloadListener());
        webView.setWebViewClient(new HotelWebViewClient());
        webView.setWebChromeClient(new HotelChromeClient());
        // Older platforms expose the bridge's inherited methods to scripts, so it is added only
        // from JELLY_BEAN_MR1 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.addJavascriptInterface(new Object() {
            }, "Share");
        webView.loadUrl(url);

    }

    /**
     * Each title setter checks for null because findViewById returns null when the inflated layout
     * has no view with that id.
     */
    public void setTitleBackgroundColor(int color) {
        if (titleView != null) {
            titleView.setBackgroundColor(color);
        }
    }

    public void setTitlesetBottomLineColor(int color) {
        if (titleView != null) {
            titleView.setBottomLineColor(color);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTitleTextColor(color);
        }
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setTitle(title);
        }
    }

    // -----------------------------------------------------------------------------WEBVIEW自定义事件
    protected class HotelDownloadListener implements DownloadListener {
        /**
         * Every download link is opened by whatever app handles ACTION_VIEW for that URL; user
         * agent, disposition, MIME type and length are not used.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(intent);
        }
    }

    /**
     * Most overrides only delegate to WebViewClient; onPageStarted, onPageFinished and
     * shouldOverrideUrlLoading add behaviour.
     */
    protected class HotelWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the loading state that onPageStarted began.
            listener.hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // Starts the loading state for each page; onPageFinished ends it.
            listener.showLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Returning true tells the WebView the app handled the link. Example: "tel:123" opens the
         * dialer and the page stays; an http link goes to super, which returns false, so the
         * WebView loads it itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // 邮件和电话链接交给系统处理
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets startActivity work from getContext() even when that context is not
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app for the scheme, the exception is printed and the link is still
                    // treated as handled.
                    e.printStackTrace();
                }
                // Returned even when no app handled the link, so the WebView never tries to load a
                // mailto or tel URL.
                return true;
            } else {

                return super.shouldOverrideUrlLoading(view, url);
            }
        }

    }

    /**
     * Every override delegates to WebChromeClient, so JS dialogs, window creation, geolocation and
     * custom views behave as the default client.
     */
    protected class HotelChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize,
                    totalUsedQuota, quotaUpdater);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                WebStorage.QuotaUpdater quotaUpdater) {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

    }

    @Override
    public void onResume() {
        com.umeng.analytics.MobclickAgent.onEvent(this.getContext(),"home_hotel");
        AnalystManager.validatePageEntry(getContext(), "hotel.bookhotel");
    }

    @Override
    public void onPause() {
        AnalystManager.validatePageExit(getContext(), "hotel.bookhotel");
    }
}
