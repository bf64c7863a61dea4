/*
 * Shows the web page whose address arrives as the "extra_url" intent extra, in a WebView with
 * JavaScript and zoom enabled. The URL is read in onCreate before setWidgets loads it. A
 * WebViewClient shows the inherited loading indicator when each page starts and hides it when it
 * finishes.
 */
package com.torralia.android.app.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torralia.android.app.R;

public class WebActivity extends BaseActivity {

    // Props
    private String mUrl;

    // Widgets
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra("extra_url");
        initWidgets();
        setWidgets();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_web;
    }

    /**
     * Initialize widgets
     */
    private void initWidgets() {
        mWebView = (WebView) findViewById(R.id.webView);
    }

    /**
     * Set widgets
     */
    private void setWidgets() {
        // Set client for displaying WebPage and for loading-progress
        mWebView.setWebViewClient(new WebViewClient() {
            // Called for each page load the WebView starts, paired with onPageFinished below.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }
        });
        // Set settings
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Pinch-to-zoom stays available while the next line hides the on-screen zoom buttons.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        // Load URL
        mWebView.loadUrl(mUrl);
    }
}
