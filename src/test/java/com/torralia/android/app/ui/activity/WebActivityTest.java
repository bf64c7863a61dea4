/*
 * Checks that item 3 on the home screen launches WebActivity and that the page it opens loads the
 * state portal URL in its WebView. HomeActivityTest's start and tap helpers supply the intent, and
 * WebActivity is built from that same intent, so whatever the tap put into it reaches the page.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.torralia.android.app.Host;
import com.torralia.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void seasonsAndBagsOpensThePortalPage() {
        Intent intent = HomeActivityTest.tap(HomeActivityTest.start(true), 3);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The URL is compared whole, query string included.
        assertEquals("http://www.portal.state.pa.us/portal/server.pt?open=514&objID=576240&mode=2",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
