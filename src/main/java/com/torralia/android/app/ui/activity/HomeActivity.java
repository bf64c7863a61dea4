/*
 * Shows the home grid of feature tiles and, once location services are reported available, opens a
 * QuickBlox session. If a Facebook token is stored, it then signs the user in to QuickBlox with
 * that token and fetches the user's Facebook friends. onCreate either starts the session at once
 * or shows a dialog that sends the user to location settings, and onActivityResult starts the
 * session when the user comes back. mIsLoading stays set while the session and sign-in run, and
 * the grid refuses navigation until a success or error callback clears it. A successful sign-in
 * saves the user's id, name, login and token, and may start the GPS tracker service, which
 * onDestroy stops.
 */
package com.torralia.android.app.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.torralia.android.app.R;
import com.torralia.android.app.adapter.MenuAdapter;
import com.torralia.android.app.common.Constants;
import com.torralia.android.app.model.NavItem;
import com.torralia.android.app.service.GPSTrackerService;
import com.torralia.android.app.utility.DialogUtils;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.MessageUtils;
import com.torralia.android.app.utility.PrefsUtils;
import com.torralia.android.app.utility.Utils;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBProvider;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.BaseServiceException;
import com.quickblox.core.server.BaseService;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.evvivo.architect.ArchitectView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    private GridView mGridView;
    private FrameLayout mBanner;
    private LocationManager mLocationManager;
    /**
     * Holds whichever dialog was built last, either the enable-location prompt or the first-time
     * AR info dialog, so onPause and the button handlers can hide it.
     */
    private Dialog mDialog;

    /**
     * Request code sent with the location settings screen; onActivityResult never compares against
     * it.
     */
    private static final int REQUEST_ENABLE_LOCATION = 92;

    /**
     * Keys stored on each NavItem, which the grid click listener switches on to pick a
     * destination; KEY_SEASONS_AND_BAGS carries the value key_calendar.
     */
    public static final String KEY_MAPS = "key_maps";
    public static final String KEY_INSTAGRAM = "key_instagram";
    public static final String KEY_SEASONS_AND_BAGS = "key_calendar";
    public static final String KEY_LAWS_AND_REGS = "key_laws_and_regs";
    public static final String KEY_SUNRISE_SUNSET = "key_sunrise_sunset";
    public static final String KEY_WEATHER = "key_weather";
    public static final String KEY_SOS = "key_sos";
    public static final String KEY_TRACKER = "key_tracker";
    public static final String KEY_SGL = "key_sgl";

    /**
     * True from createQBSession until its callbacks finish (no token, sign-in success, or any
     * error); while it is true, grid taps only show a wait message.
     */
    private boolean mIsLoading = false;
    private SimpleFacebook mSimpleFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            updateActionBar(actionBar);
        }

        // Init widgets
        initWidgets();

        // Set widgets
        setWidgets();

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (Utils.isLocationServicesAvailable(mLocationManager)) {

            // Create QuickBlox session
            createQBSession();

        } else {
            // Without location the session is deferred: the button closes the dialog and opens the
            // system location settings for a result, and the session starts in onActivityResult.
            mDialog = DialogUtils.getEnableGPSDialog(this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    DialogUtils.hideDialog(mDialog);
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(i, REQUEST_ENABLE_LOCATION);
                }
            });

            DialogUtils.showDialog(mDialog);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume with this activity passed in, before the result forwarding
        // and friends request that use it.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.debug(TAG, "onPause");
        // Hides whichever dialog mDialog last pointed to when the activity leaves the foreground.
        DialogUtils.hideDialog(mDialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopManager in onStop; both belong to BaseActivity.
        startManager(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.debug(TAG, "onDestroy");
        // Stops the tracker service that a successful sign-in may have started.
        stopService(new Intent(this, GPSTrackerService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Facebook login results go to the helper first; the helper is null until onResume has
        // run.
        if (mSimpleFacebook != null) {
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        }

        // After the helper and the base class see the result, a new session starts whatever the
        // request code was, so any result returned here shows loading and signs in again.
        super.onActivityResult(requestCode, resultCode, data);

        // Create QuickBlox session once the user has been back from the setting page
        createQBSession();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result;

        // Only the settings item is handled here; every other item, including Home, goes to the
        // base class.
        switch (item.getItemId()) {

            case R.id.action_settings:
                Utils.startActivity(this, SettingsActivity.class);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void updateActionBar(ActionBar actionBar) {
        // Hide the Up button since the page is Home
        actionBar.setDisplayHomeAsUpEnabled(false);
        // Set custom action bar
        actionBar.setCustomView(R.layout.ab_custom_view_home);
    }

    private void initWidgets() {
        mGridView = (GridView) findViewById(R.id.gridview);
        mBanner = (FrameLayout) findViewById(R.id.image_banner);
    }

    private void setWidgets() {
        // The adapter receives the nine items from createNavigationItems, in the order they appear
        // on the grid.
        mGridView.setAdapter(new MenuAdapter(this, createNavigationItems()));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {

                // Blocks every tap while a session or sign-in is still in flight.
                if (mIsLoading) {
                    // Show message telling the user to wait because we still loading data
                    MessageUtils.showMessage(Utils.getString(R.string.text_data_still_loading));
                    return;
                }

                NavItem navItem = (NavItem) parent.getItemAtPosition(position);
                String key = navItem.getKey();

                if (TextUtils.isEmpty(key)) {
                    // We don't need to navigate anywhere since the item has no key
                    return;
                }

                // Checked before the switch so that an unsupported device gets a message instead
                // of the info dialog or the finder screen.
                if (key.equals(KEY_SGL) && !ArchitectView.isDeviceSupported(HomeActivity.this)) {
                    MessageUtils.showMessage(Utils.getString(R.string.msg_not_supported_device_for_ar_experience));
                    return;
                }

                // Each key opens one screen; a key with no case falls to default and does nothing.
                switch (key) {
                    case KEY_LAWS_AND_REGS:
                        Utils.startActivity(HomeActivity.this, LawsAndRegsActivity.class);
                        break;

                    case KEY_MAPS:
                        Utils.startActivity(HomeActivity.this, MapsActivity.class);
                        break;

                    case KEY_WEATHER:
                        Utils.startActivity(HomeActivity.this, WeatherActivity.class);
                        break;

                    case KEY_INSTAGRAM:
                        // Open Instagram
                        openInstagram();
                        break;

                    case KEY_SOS:
                        Utils.startActivity(HomeActivity.this, SOSActivity.class);
                        break;

                    case KEY_SEASONS_AND_BAGS:
                        // Open link in the in-app web page
                        Intent intent = new Intent(HomeActivity.this, WebActivity.class);
                        // Passes the page address to WebActivity under the extra_url key.
                        intent.putExtra("extra_url", "http://www.portal.state.pa.us/portal/server.pt?open=514&objID=576240&mode=2");
                        startActivity(intent);
                        break;

                    case KEY_SUNRISE_SUNSET:
                        Utils.startActivity(HomeActivity.this, SunriseActivity.class);
                        break;

                    case KEY_SGL:
                        // Only the presence of the key is checked, not the value stored under it.
                        boolean isInfoDialogShown = PrefsUtils.contains("pref_are_info_dialog_shown");

                        if (isInfoDialogShown) {
                            Utils.startActivity(HomeActivity.this, GamelandsFinderActivity.class);

                        } else {
                            // This is the 1st time user starts this activity
                            // Show info dialog
                            mDialog = DialogUtils.getARInfoDialog(HomeActivity.this, new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    DialogUtils.hideDialog(mDialog);
                                    Utils.startActivity(HomeActivity.this, GamelandsFinderActivity.class);
                                }
                            });

                            // The flag is written as soon as the dialog is shown, so the dialog
                            // appears only on the first tap, however it is then closed.
                            DialogUtils.showDialog(mDialog);

                            // Store info in the preferences
                            PrefsUtils.add("pref_are_info_dialog_shown", true);
                        }
                        break;

                    case KEY_TRACKER:
                        Utils.startActivity(HomeActivity.this, TrackerActivity.class);
                        break;

                    default:
                        break;
                }

            }

        });

        mBanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gohuntpa.org")));
            }
        });
    }

    /**
     * On success the ids from Utils.getFacebookFriendsIds are stored under pref_fb_friends_ids; a
     * failure is only logged and leaves any earlier value in place.
     */
    private void getFacebookFriends() {

        mSimpleFacebook.getFriends(new OnFriendsListener() {

            @Override
            public void onComplete(List<Profile> response) {
                super.onComplete(response);
                L.debug(TAG, "Facebook friends obtained successfully");
                PrefsUtils.add("pref_fb_friends_ids", Utils.getFacebookFriendsIds(response));
            }

            @Override
            public void onFail(String reason) {
                super.onFail(reason);
                L.debug(TAG, "Cannot obtain facebook friends");
            }
        });
    }

    /**
     * Signs in with the stored Facebook token as provider data; createQBSession calls it from its
     * success callback, so a session already exists.
     */
    private void attemptLoginToQuickBlox(String providerData) {

        QBUsers.signInUsingSocialProvider(QBProvider.FACEBOOK, providerData, null, new QBEntityCallbackImpl<QBUser>() {

            @Override
            public void onSuccess(QBUser currentUser, Bundle params) {

                try {
                    // Loading ends as soon as sign-in succeeds, before the user data is saved.
                    hideLoading();
                    mIsLoading = false;

                    // Store info about QuickBlox user
                    // The session token replaces the password, so the stored password preference
                    // holds the token.
                    currentUser.setPassword(BaseService.getBaseService().getToken());

                    // getId() is unboxed with intValue, so a null id would throw here.
                    PrefsUtils.add("pref_logged_user_id", currentUser.getId().intValue());
                    PrefsUtils.add("pref_logged_user_username", currentUser.getFullName());
                    PrefsUtils.add("pref_logged_user_login", currentUser.getLogin());
                    PrefsUtils.add("pref_logged_user_password", currentUser.getPassword());

                    // Start location tracking service
                    if (PrefsUtils.get("pref_tracker_enabled")) {
                        // The tracker service starts only when tracking is enabled in preferences.
                        startService(new Intent(HomeActivity.this, GPSTrackerService.class));
                    }


                } catch (BaseServiceException e) {
                    // getToken can throw BaseServiceException; the user then sees the network
                    // error and the stored login data is cleared.
                    e.printStackTrace();
                    showErrorAndClearLoginData();
                }
            }

            @Override
            public void onError(List<String> errors) {
                super.onError(errors);
                // A sign-in error has the same outcome as a session error.
                showErrorAndClearLoginData();
            }
        });
    }

    /**
     * Sets the loading lock, configures QuickBlox with the app credentials from Constants, then
     * creates a session asynchronously. Without a stored Facebook token the flow ends here with
     * loading hidden. With a token, sign-in and the friends request start together, and loading
     * ends in the sign-in callbacks.
     */
    private void createQBSession() {
        mIsLoading = true;
        showLoading();
        // Init QuickBlox
        QBSettings.getInstance().fastConfigInit(Constants.QB_APP_ID, Constants.QB_AUTH_KEY, Constants.QB_SECRET_KEY);

        QBAuth.createSession(new QBEntityCallbackImpl<QBSession>() {

            @Override
            public void onSuccess(QBSession result, Bundle params) {
                L.debug(TAG, "QB session created");

                String facebookToken = PrefsUtils.getString("pref_fb_token");

                // An empty or missing token ends the flow without signing in.
                if (!TextUtils.isEmpty(facebookToken)) {
                    L.debug(TAG, "User is logged-in");

                    // Attempt login to QB
                    attemptLoginToQuickBlox(facebookToken);

                    // Get Facebook friends
                    getFacebookFriends();

                } else {
                    hideLoading();
                    mIsLoading = false;
                }
            }

            @Override
            public void onError(List<String> errors) {
                L.error(TAG, "Unable to create QB session");
                showErrorAndClearLoginData();
            }
        });
    }

    /**
     * Show error message and clear login data saved in the preferences
     */
    private void showErrorAndClearLoginData() {
        MessageUtils.showMessage(Utils.getString(R.string.msg_network_error));
        Utils.resetLoginData();
        // Hiding loading and clearing the flag lets the grid respond to taps again after a
        // failure.
        hideLoading();
        mIsLoading = false;
    }

    private void openInstagram() {
        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which is treated as Instagram not being installed.
        Intent instagram = getPackageManager().getLaunchIntentForPackage("com.instagram.android");

        if (instagram == null) {
            // Display message telling the user that Instagram is not installed on his device
            MessageUtils.showMessage(Utils.getString(R.string.msg_instagram_not_installed));

        } else {
            Uri uri = Uri.parse("https://instagram.com/explore/tags/mygohuntpamoment");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            // Pinned to the Instagram package so the tag page opens in the app; if nothing there
            // handles it, ActivityNotFoundException falls back to an unpinned view intent for the
            // profile page.
            likeIng.setPackage("com.instagram.android");

            try {
                startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/mygohuntpamoment")));
            }
        }
    }

    private List<NavItem> createNavigationItems() {
        // The list order is the grid order, and a key that has no case in the click listener makes
        // its tile do nothing.
        List<NavItem> navItems = new ArrayList<>();

        // SGL
        navItems.add(new NavItem(Utils.getString(R.string.item_sgl), R.drawable.ic_poi, KEY_SGL));

        // Maps
        navItems.add(new NavItem(Utils.getString(R.string.item_maps), R.drawable.ic_maps, KEY_MAPS));

        // Instagram
        navItems.add(new NavItem(Utils.getString(R.string.item_instagram), R.drawable.ic_instagram, KEY_INSTAGRAM));

        // Seasons & Bag Limits
        navItems.add(new NavItem(Utils.getString(R.string.item_seasons_bags), R.drawable.ic_i_calendar, KEY_SEASONS_AND_BAGS));

        // Laws & Regs
        navItems.add(new NavItem(Utils.getString(R.string.item_laws_and_regs), R.drawable.ic_laws_regs, KEY_LAWS_AND_REGS));

        // Sunrise & Sunset
        navItems.add(new NavItem(Utils.getString(R.string.item_sunrise_sunset), R.drawable.ic_sunrise_sunset, KEY_SUNRISE_SUNSET));

        // Weather
        navItems.add(new NavItem(Utils.getString(R.string.item_weather), R.drawable.ic_weather, KEY_WEATHER));

        // SOS
        navItems.add(new NavItem(Utils.getString(R.string.item_sos), R.drawable.ic_sos, KEY_SOS));

        // Tracker
        navItems.add(new NavItem(Utils.getString(R.string.item_tracker), R.drawable.ic_find_my_car, KEY_TRACKER));

        return navItems;
    }
}
