/*
 * Loads a fixed online hunting digest page in a WebView with JavaScript enabled, and shows the
 * base activity's loading indicator from the start of each page load until it finishes.
 */
package com.torralia.android.app.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torralia.android.app.R;

public class LawsAndRegsActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init widgets
        initWidgets();

        // Set widgets
        setWidgets();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_laws_and_regs;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the indicator on pause so that it does not stay up if a page was still loading
        // when the user left.
        hideLoading();
    }

    private void initWidgets() {
        mWebView = (WebView) findViewById(R.id.webView);
    }

    private void setWidgets() {

        // Set before loadUrl so the first page already drives the indicator; a custom client also
        // keeps followed links inside this WebView.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Show progress bar
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide progress bar
                hideLoading();
            }
        });

        // Enabled before loadUrl so the first page already runs with scripts on.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Load URL
        mWebView.loadUrl("http://www.nxtbook.com/nxtbooks/pgc/pa_huntingdigest1516/#/16");
    }
}
