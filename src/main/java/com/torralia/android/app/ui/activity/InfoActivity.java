/*
 * Shows a bundled HTML page from the app's assets in a WebView, with a transparent background so
 * the window colour shows through behind the page.
 */
package com.torralia.android.app.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.torralia.android.app.R;
import com.torralia.android.app.utility.Utils;

public class InfoActivity extends BaseActivity {

    private WebView mWebView;
    private static final String URL_PREFIX = "file:///android_asset/";
    private static final String PAGE = "info.html";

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
        return R.layout.activity_info;
    }

    private void initWidgets() {
        mWebView = (WebView) findViewById(R.id.webView);
    }

    private void setWidgets() {
        // Joins URL_PREFIX and PAGE into one asset URL that points at info.html.
        String webUrl = String.format("%s%s", URL_PREFIX, PAGE);
        mWebView.loadUrl(webUrl);
        // Set the same color for Webview bg as the color of window bg
        mWebView.setBackgroundColor(Utils.getColor(R.color.transparent));
    }
}
