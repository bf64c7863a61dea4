/*
 * Tests the radar page of the weather screen: the map HTML it loads into a WebView and the button
 * that locks swiping between pages. setUp gives the network provider a last known location at
 * 40.27,-76.88, opens WeatherActivity, clicks the third child of the first tab group and idles so
 * the page is loaded. tearDown waits until the SpiceManager has no requests left to launch or
 * pending before destroying the activity. page reads the HTML last passed to loadDataWithBaseURL,
 * which the tests search for the map view and the chosen layer.
 */
package com.torralia.android.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.octo.android.robospice.SpiceManager;
import com.torralia.android.app.Host;
import com.torralia.android.app.R;
import com.torralia.android.app.ui.activity.WeatherActivity;
import com.torralia.android.app.view.CustomViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RadarFragmentTest {

    private ActivityController<WeatherActivity> mController;
    private WeatherActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        Host.prepare();
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(40.27);
        network.setLongitude(-76.88);
        Host.locationServices(true).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        mController = Robolectric.buildActivity(WeatherActivity.class).setup();
        mActivity = mController.get();
        ViewGroup tabs = mActivity.findViewById(R.id.layout_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        Host.idle();
    }

    @After
    public void tearDown() {
        // The weather requests that the fixes started are answered here, not in a later test.
        SpiceManager manager = mActivity.getManager();
        // Both counts must reach zero; checking only pending requests could pass while some were
        // still queued to launch.
        Host.idleUntil(() -> manager.getRequestToLaunchCount() == 0 && manager.getPendingRequestCount() == 0);
        Host.idle();
        mController.pause().stop().destroy();
    }

    @Test
    public void layersFillTheTemplate() {
        String page = page();
        // The page is the failure message so a mismatch shows the HTML; zoom 10 and the
        // precipitation layer are what the page starts with.
        assertTrue(page, page.contains("setView([40.27, -76.88], 10)") && page.contains("layers[\"layer_precipitation\"]"));
        // No VAR_ placeholder of the template may be left unfilled.
        assertFalse(page.contains("VAR_"));
        assertTrue(mActivity.findViewById(R.id.button_precipitation).isActivated());

        mActivity.findViewById(R.id.button_temperature).performClick();
        assertTrue(page().contains("layers[\"layer_temp\"]"));
        mActivity.findViewById(R.id.button_wind).performClick();
        assertTrue(page().contains("layers[\"layer_wind\"]"));
        // Layer buttons exclude each other: choosing wind turns temperature off.
        assertFalse(mActivity.findViewById(R.id.button_temperature).isActivated());

        // a fix reloads the page there, keeping the chosen layer
        Host.fix(41.24, -77.0);
        assertTrue(page(), page().contains("setView([41.24, -77.0], 10)") && page().contains("layers[\"layer_wind\"]"));
    }

    @Test
    public void swipeButtonLocksPaging() {
        CustomViewPager pager = mActivity.findViewById(R.id.viewPager);
        mActivity.findViewById(R.id.button_enable_swipe).performClick();
        assertTrue(mActivity.findViewById(R.id.button_enable_swipe).isActivated());
        // With swiping locked the pager turns down even the first touch, shown by onTouchEvent
        // returning false.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        mActivity.findViewById(R.id.button_enable_swipe).performClick();
        assertTrue(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    private String page() {
        WebView web = mActivity.findViewById(R.id.webView);
        // Only the latest load is read, so after a fix this returns the reloaded page.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
