/*
 * Tests the settings screen's three actions: the info button opens InfoActivity on a local asset
 * page, the contacts button opens ContactsActivity, and the tracker toggle flips
 * pref_tracker_enabled. Turning the toggle off stops GPSTrackerService and turning it on starts it
 * again. Started and stopped services are read from the application's shadow, so app from setUp is
 * what the tracker component is built against.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.torralia.android.app.Host;
import com.torralia.android.app.R;
import com.torralia.android.app.service.GPSTrackerService;
import com.torralia.android.app.utility.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = Host.prepare();
    }

    /**
     * Built fresh for each comparison against service intents.
     */
    private ComponentName tracker() {
        return new ComponentName(app, GPSTrackerService.class);
    }

    @Test
    public void settingsOpenInfoAndContactsAndToggleTheTracker() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.button_info).performClick();
        Intent info = shadowOf(settings).getNextStartedActivity();
        // The info intent is used to build InfoActivity so the URL its WebView loaded can be read.
        InfoActivity page = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/info.html", url);

        settings.findViewById(R.id.button_contacts).performClick();
        assertEquals(ContactsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ToggleButton tracker = settings.findViewById(R.id.toggle_tracker);
        // After Host.prepare the tracker toggle starts checked.
        assertTrue(tracker.isChecked());
        tracker.performClick();
        assertFalse(PrefsUtils.get("pref_tracker_enabled"));
        // The toggle-off stop request targets the tracker component.
        assertEquals(tracker(), shadowOf(app).getNextStoppedService().getComponent());
        // After the stop the tracker is absent from the started services; the second click adds it
        // back.
        assertFalse(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> tracker().equals(i.getComponent())));
        tracker.performClick();
        assertTrue(PrefsUtils.get("pref_tracker_enabled"));
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> tracker().equals(i.getComponent())));
    }
}
