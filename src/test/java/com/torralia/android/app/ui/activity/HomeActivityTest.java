/*
 * Robolectric tests of the home screen. Each test seeds preferences, a Facebook account or the
 * location setting, launches HomeActivity through start, then checks the saved preferences,
 * started activities and services, toasts and dialogs. start and tap are static so other screen
 * tests can reach their activity by tapping a home grid tile. start idles Host after setup, so
 * work queued during creation has run before the assertions, except when location is off. In that
 * case the session waits for the return from the location settings screen.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.widget.GridView;
import android.widget.TextView;

import com.quickblox.core.QBServer;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.torralia.android.app.AppController;
import com.torralia.android.app.Host;
import com.torralia.android.app.R;
import com.torralia.android.app.service.GPSTrackerService;
import com.torralia.android.app.utility.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Set by each test that calls start; trackerStarted reads it, so it must be assigned before
     * that check.
     */
    private HomeActivity home;

    /**
     * Runs before every test, so each test begins from the state Host.prepare sets up rather than
     * the previous test's preferences.
     */
    @Before
    public void setUp() {
        Host.prepare();
    }

    /** Starts home with location services on or off. */
    static HomeActivity start(boolean location) {
        // Set before the activity is built because the home screen reads the location setting
        // during setup: the off case shows the GPS dialog at launch.
        Host.locationServices(location);
        // setup drives the activity through create, start and resume, so the grid, action bar and
        // menu exist when it returns.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets work posted during creation run, such as the Facebook sign-in in
        // savedFacebookTokenSignsInAndStartsTracker.
        Host.idle();
        return home;
    }

    /** Taps the grid item at this position; the activity it starts, or null. */
    static Intent tap(HomeActivity home, int position) {
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, position, position);
        // getNextStartedActivity consumes the intent, so a tap that only shows a toast yields null
        // here.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Scans every service started on the application and matches by class name, so a tracker
     * started earlier in the test still counts.
     */
    private boolean trackerStarted() {
        return shadowOf(home.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(GPSTrackerService.class.getName()));
    }

    @Test
    public void appStartShowsHome() {
        home = start(true);
        assertTrue(PrefsUtils.get("pref_tracker_enabled"));
        assertNotNull(AppController.getPicasso());

        ActionBar actionBar = home.getSupportActionBar();
        // The DISPLAY_SHOW_CUSTOM bit must be set for the custom title view to show; its text is
        // the app name.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        assertEquals(home.getString(R.string.app_name), ((TextView) actionBar.getCustomView()).getText().toString());

        // Nine tiles; the other tests use position 2 for Instagram, 4 for laws and 7 for SOS.
        assertEquals(9, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());

        home.findViewById(R.id.image_banner).performClick();
        Intent banner = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals("http://www.gohuntpa.org", banner.getDataString());

        // The settings menu item opens SettingsActivity.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedFacebookTokenSignsInAndStartsTracker() {
        // Seeds a Facebook user with id "10" and two friends, "11" and "12"; their ids are what
        // pref_fb_friends_ids should later hold.
        Host.facebookAccount("10", "Ann Hunter", new Profile("11", "Bob"), new Profile("12", "Cy"));
        // One-element array because the anonymous listener cannot assign a local variable; it
        // stays null if login does not reach onLogin.
        final String[] token = new String[1];
        SimpleFacebook.getInstance(null).login(new OnLoginListener() {
            @Override
            public void onLogin(String accessToken, List<Permission> granted, List<Permission> declined) {
                token[0] = accessToken;
            }

            public void onCancel() {
            }

            public void onException(Throwable throwable) {
            }

            public void onFail(String reason) {
            }
        });
        // The login callback runs only once Host idles; reading token[0] earlier would store null.
        Host.idle();
        // Storing the token before start is what makes the home screen sign in from saved
        // credentials.
        PrefsUtils.add("pref_fb_token", token[0]);

        home = start(true);
        assertTrue(PrefsUtils.getInt("pref_logged_user_id") > 0);
        assertEquals("Ann Hunter", PrefsUtils.getString("pref_logged_user_username"));
        // The login is "fb" prefixed to the Facebook user id, so "10" becomes "fb10".
        assertEquals("fb10", PrefsUtils.getString("pref_logged_user_login"));
        // The stored password is the current QuickBlox session token.
        assertEquals(QBServer.token(), PrefsUtils.getString("pref_logged_user_password"));
        // Only the friends' ids are stored; the user's own id "10" is not.
        assertEquals(new HashSet<>(Arrays.asList("11", "12")), PrefsUtils.getStringSet("pref_fb_friends_ids"));
        assertTrue(trackerStarted());
    }

    @Test
    public void invalidFacebookTokenShowsErrorAndClearsLogin() {
        // A token the seeded account does not accept, paired below with a stale friend list so the
        // test can check both get cleared.
        PrefsUtils.add("pref_fb_token", "expired");
        PrefsUtils.add("pref_fb_friends_ids", new HashSet<>(Arrays.asList("11")));

        home = start(true);
        assertEquals(home.getString(R.string.msg_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsUtils.contains("pref_fb_token"));
        assertFalse(PrefsUtils.contains("pref_fb_friends_ids"));
        assertFalse(trackerStarted());
    }

    @Test
    public void locationOffAsksToEnableItAndStartsSessionOnReturn() {
        home = start(false);
        // No QuickBlox session exists yet, because with location off setup stops at the GPS
        // dialog.
        assertNull(QBServer.token());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.text_dialog_gps), shadowOf(dialog).getMessage().toString());

        // The positive button dismisses the dialog and opens the system location settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // The result is RESULT_CANCELED, yet a token appears, so the session starts on any return
        // from settings whatever the result code.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNotNull(QBServer.token());
        // Taps wait for the session.
        assertNull(tap(home, 7));
        // Instead of starting an activity, the tap shows the still-loading toast.
        assertEquals(home.getString(R.string.text_data_still_loading), ShadowToast.getTextOfLatestToast());

        // Once queued session work runs, the same tile (position 7) opens SOSActivity.
        Host.idle();
        assertEquals(SOSActivity.class.getName(), tap(home, 7).getComponent().getClassName());
    }

    @Test
    public void instagramOpensTheAppOnlyIfInstalled() {
        home = start(true);
        // Position 2 is the Instagram tile; with no Instagram package present it shows a toast and
        // starts nothing.
        assertNull(tap(home, 2));
        assertEquals(home.getString(R.string.msg_instagram_not_installed), ShadowToast.getTextOfLatestToast());

        ComponentName main = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        // Registering a launcher activity for the Instagram package lets the package manager
        // resolve it, which counts as installed.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        Intent instagram = tap(home, 2);
        // The view intent is pinned to the Instagram package and opens the hashtag page.
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("https://instagram.com/explore/tags/mygohuntpamoment", instagram.getDataString());
    }
}
