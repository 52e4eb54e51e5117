/*
 * Sets up a WebView that runs JavaScript and forwards page start and finish to one optional
 * listener. Setting a new listener replaces the old one.
 */
package com.quavitia.plane2.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports the start and end of each page load to one listener, with JavaScript and
 * DOM storage on for the H5 pages it shows.
 */
public class WebViewWrap extends WebView {

    public interface WebViewListener {
        void onLoadStart();

        void onLoadEnd();
    }

    private WebViewListener webViewListener;

    /**
     * Only the two-argument constructor exists, so the view can be inflated from a layout but not
     * made with the context alone.
     */
    public WebViewWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The client is installed here, so a later setWebViewClient call on this view would
        // replace it and end the listener callbacks.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The listener may still be unset while the first page loads, so each callback
                // checks for null.
                if (webViewListener != null) {
                    webViewListener.onLoadStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webViewListener != null) {
                    webViewListener.onLoadEnd();
                }
            }
        });
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }
}
