/*
 * Reaches the laws screen the way a user does, by tapping tile 4 on the home screen, then builds
 * LawsAndRegsActivity with that intent. It checks the page loaded into the WebView and drives the
 * WebViewClient callbacks by hand to show and hide the loading indicator.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torralia.android.app.Host;
import com.torralia.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LawsAndRegsActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    /** Whether the screen's loading indicator (BaseActivity's) shows. */
    private static boolean loading(Activity activity) {
        // Looks only at direct children of the content frame. The first ProgressBar found decides
        // the result, and with no ProgressBar there the answer is false.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgressBar) {
                return content.getChildAt(i).getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    @Test
    public void lawsPageLoadsWithLoader() {
        Intent intent = HomeActivityTest.tap(HomeActivityTest.start(true), 4);
        assertEquals(LawsAndRegsActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the tapped intent passes on whatever extras the home screen
        // put in it.
        LawsAndRegsActivity laws = Robolectric.buildActivity(LawsAndRegsActivity.class, intent).setup().get();
        WebView web = laws.findViewById(R.id.webView);
        assertEquals("http://www.nxtbook.com/nxtbooks/pgc/pa_huntingdigest1516/#/16", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView loads nothing itself, so the page start and finish callbacks are
        // called directly on the activity's client.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertTrue(loading(laws));
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(loading(laws));
    }
}
