/*
 * Runs the tracker screen's Facebook sign-in, restore and logout flow, and sends the user on to
 * the party or tracking-map screens. A login tap gets a Facebook token, fetches friends, signs in
 * to QuickBlox with that token and saves the user and session token to preferences. It then logs
 * into chat and subscribes to push, registering with GCM first when no registration id is stored.
 * On later visits onResume rebuilds the user from those preferences and reconnects chat if needed.
 * The mIsLoading flag is set when a login or logout starts and cleared by showError or hideLoader;
 * while it is set, navigation and logout are refused.
 */
package com.torralia.android.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.gcm.request.GcmRegistrationRequest;
import com.torralia.android.app.service.GPSTrackerService;
import com.torralia.android.app.utility.GcmUtils;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.MessageUtils;
import com.torralia.android.app.utility.PrefsUtils;
import com.torralia.android.app.utility.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.quickblox.auth.model.QBProvider;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.exception.BaseServiceException;
import com.quickblox.core.server.BaseService;
import com.quickblox.location.QBLocations;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;

public class TrackerActivity extends BaseActivity {

    private static final String TAG = TrackerActivity.class.getSimpleName();

    // Widgets
    private Button mContinue;
    private Button mSetParty;
    private Button mLoginFacebook;
    private Button mContinueWithoutLogin;
    private Button mLogout;
    private TextView mUsername;
    private RelativeLayout mLayoutLoggedIn;
    private LinearLayout mLayoutNotLoggedIn;

    // Props
    private SimpleFacebook mSimpleFacebook;
    /**
     * Set by a Facebook login tap or by logout, and cleared on the UI thread by showError or
     * hideLoader. Set-party, continue and logout check it and show a still-loading message instead
     * of acting; continue-without-login ignores it.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidgets();
        initListeners();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_tracker;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mSimpleFacebook is first assigned in onResume, so the null check covers a result that
        // arrives before any instance exists. Forwarding the result is what lets the login
        // listener set up in initListeners receive the Facebook login result.
        if (mSimpleFacebook != null) {
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh instance is bound to this activity on every resume, so the Facebook calls in the
        // click handlers always use the current activity.
        mSimpleFacebook = SimpleFacebook.getInstance(TrackerActivity.this);

        // Check for user logged-in or not
        boolean amILogged = PrefsUtils.get("pref_logged_in");
        mLayoutLoggedIn.setVisibility(amILogged ? View.VISIBLE : View.GONE);
        mLayoutNotLoggedIn.setVisibility(!amILogged ? View.VISIBLE : View.GONE);

        if (amILogged) {
            // User is already logged-in into server.
            // Just need to re-generate QBUser object and show profile info (Username).
            QBUser user = regenerateQBUser();
            updateUserProfile(user);

            // If user is not logged-in into chat yet, just login it.
            if (!QBChatService.isInitialized() || !QBChatService.getInstance().isLoggedIn()) {
                attemptLoginToChat(user);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopManager in onStop; registerDeviceToGCM runs its request through
        // getManager() within this bracket.
        startManager(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopManager();
    }

    /**
     * Initialize widgets
     */
    private void initWidgets() {
        mLayoutLoggedIn = (RelativeLayout) findViewById(R.id.layout_tracker_logged_in);
        mLayoutNotLoggedIn = (LinearLayout) findViewById(R.id.layout_tracker_not_logged_in);
        mUsername = (TextView) findViewById(R.id.text_user);
        mLoginFacebook = (Button) findViewById(R.id.btn_login_facebook);
        mContinueWithoutLogin = (Button) findViewById(R.id.btn_continue_without_login);
        mLogout = (Button) findViewById(R.id.btn_logout);
        mContinue = (Button) findViewById(R.id.btn_continue);
        mSetParty = (Button) findViewById(R.id.btn_set_party);
    }

    /**
     * Initialize listeners
     */
    private void initListeners() {
        // Login to Facebook button
        mLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner and flag are set before the asynchronous login and stay on through
                // the friends fetch, QuickBlox sign-in and push subscription, ending in hideLoader
                // or showError.
                showLoading();
                mIsLoading = true;
                mSimpleFacebook.login(new OnLoginListener() {
                    @Override
                    public void onLogin(final String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                        // A null or empty token counts as failure. The token is saved before
                        // friends are fetched and is later passed to the QuickBlox sign-in.
                        if (!TextUtils.isEmpty(accessToken)) {
                            L.debug(TAG, "Logged-in into Facebook successfully");
                            PrefsUtils.add("pref_fb_token", accessToken);
                            getFacebookFriends(accessToken);
                        } else {
                            showError();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and fail hide the spinner without the error message or layout
                        // reset. An exception also goes through showError.
                        hideLoading();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        hideLoading();
                        showError();
                    }

                    @Override
                    public void onFail(String s) {
                        hideLoading();
                    }
                });
            }
        });

        // Set party
        mSetParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both logged-in navigation buttons are refused while a login or logout chain is
                // still running.
                if (mIsLoading) {
                    MessageUtils.showMessage(Utils.getString(R.string.text_data_still_loading));
                } else {
                    startActivity(new Intent(TrackerActivity.this, PartyActivity.class));
                }
            }
        });

        // Continue to tracking map
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsLoading) {
                    MessageUtils.showMessage(Utils.getString(R.string.text_data_still_loading));
                } else {
                    startActivity(new Intent(TrackerActivity.this, TrackerMapActivity.class));
                }
            }
        });

        // Continue to tracking map without login
        mContinueWithoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the map with no loading check.
                startActivity(new Intent(TrackerActivity.this, TrackerMapActivity.class));
            }
        });

        // Logout
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsLoading) {
                    MessageUtils.showMessage(Utils.getString(R.string.text_data_still_loading));
                } else {
                    logout();
                }
            }
        });
    }

    /**
     * Update user profile by showing user name
     *
     * @param user - QBUser instance
     */
    private void updateUserProfile(QBUser user) {
        mUsername.setText(user.getFullName());
    }

    /**
     * Regenerate previously logged-in user, which we stored before locally
     */
    private QBUser regenerateQBUser() {
        // Get user data
        int userId = PrefsUtils.getInt("pref_logged_user_id");
        String username = PrefsUtils.getString("pref_logged_user_username");
        String email = PrefsUtils.getString("pref_logged_user_login");
        String password = PrefsUtils.getString("pref_logged_user_password");

        // Generate QBUser
        QBUser user = new QBUser(userId);
        user.setFullName(username);
        user.setLogin(email);
        user.setPassword(password);
        return user;
    }

    /**
     * Get Facebook friends
     *
     * @param accessToken - Access token
     */
    private void getFacebookFriends(final String accessToken) {
        // Runs after a successful Facebook login. The friend ids are stored before QuickBlox
        // sign-in starts, and a failure ends the chain through showError.
        mSimpleFacebook.getFriends(new OnFriendsListener() {
            @Override
            public void onComplete(List<Profile> friends) {
                super.onComplete(friends);
                // Stores the ids that Utils derives from the friend profiles under
                // pref_fb_friends_ids.
                PrefsUtils.add("pref_fb_friends_ids", Utils.getFacebookFriendsIds(friends));
                attemptSignUpQuickBlox(accessToken);

            }

            @Override
            public void onFail(String reason) {
                super.onFail(reason);
                showError();
            }
        });
    }

    /**
     * Do quick-blox social provider sign-in
     *
     * @param accessToken - Access-token of user
     */
    private void attemptSignUpQuickBlox(String accessToken) {
        // Signs in to QuickBlox with the Facebook access token as the social provider credential.
        // Both outcomes continue or end the loading chain started by the login tap.
        QBUsers.signInUsingSocialProvider(QBProvider.FACEBOOK, accessToken, null, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                L.debug(TAG, "Logged-in into Quickblox successfully");
                // Use the session token as password
                try {
                    // getToken can throw BaseServiceException, which the catch below handles.
                    // Because this runs before any preference is written, a failure here leaves
                    // nothing saved. The token becomes the password that regenerateQBUser and the
                    // chat login use later.
                    qbUser.setPassword(BaseService.getBaseService().getToken());

                    // Save generated user
                    PrefsUtils.add("pref_logged_user_id", qbUser.getId().intValue());
                    PrefsUtils.add("pref_logged_user_username", qbUser.getFullName());
                    PrefsUtils.add("pref_logged_user_login", qbUser.getLogin());
                    PrefsUtils.add("pref_logged_user_password", qbUser.getPassword());
                    // Written last, so onResume sees the logged-in state only once id, name, login
                    // and password are already stored.
                    PrefsUtils.add("pref_logged_in", true);

                    // Update UI
                    updateUserProfile(qbUser);
                    showLoggedInLayout();

                    // If tracker was enabled, start it automatically
                    if (PrefsUtils.get("pref_tracker_enabled")) {
                        startService(new Intent(TrackerActivity.this, GPSTrackerService.class));
                    }

                    // Login into chat
                    attemptLoginToChat(qbUser);

                    // GCM registration
                    registerPushNotifications();

                } catch (BaseServiceException e) {
                    e.printStackTrace();
                    L.error(TAG, "Unable to set password to user");
                    showError();
                }
            }

            @Override
            public void onError(List<String> list) {
                showError();
            }
        });
    }

    /**
     * Login into chat (XMPP)
     *
     * @param user - User object
     */
    private void attemptLoginToChat(QBUser user) {
        // Init chat service
        if (!QBChatService.isInitialized()) {
            QBChatService.init(this);
        }

        // Login into chat
        QBChatService.getInstance().login(user, new QBEntityCallbackImpl() {
            @Override
            public void onSuccess() {
                try {
                    L.debug(TAG, "Login into chat was successful");
                    // Starts periodic presence updates with an interval argument of 60 seconds. A
                    // NotLoggedInException from it is only logged.
                    QBChatService.getInstance().startAutoSendPresence(60);
                } catch (SmackException.NotLoggedInException e) {
                    L.debug(TAG, "SmackException.NotLoggedInException");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(List list) {
                // Chat login errors are only logged; they neither change the UI nor clear
                // mIsLoading.
                L.debug(TAG, "Unable to login into chat: " + list.get(0).toString());
            }
        });
    }

    /**
     * Subscribe to push notification service.
     * Register app to GCM if needed.
     * In GCM response, subscribe into QuickBlox
     */
    private void registerPushNotifications() {
        // If GCM is registered, just subscribe into QuickBlox
        if (GcmUtils.isDeviceRegistered()) {
            subscribePushInQuickBlox(GcmUtils.getRegistrationId(), Utils.getDeviceId());
        } else {
            // Register to GCM
            registerDeviceToGCM("YOUR_GCM_SENDER_ID");
        }
    }

    /**
     * Register device to GCM
     */
    private void registerDeviceToGCM(String senderId) {
        // Runs the registration as a RoboSpice request through the manager started in onStart.
        // Failure only hides the loader. Success stores the id, so the next login skips this step.
        getManager().execute(new GcmRegistrationRequest(senderId), new RequestListener<String>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                L.warning(TAG, "Unable to register device to GCM");
                hideLoader();
            }

            @Override
            public void onRequestSuccess(String s) {
                L.warning(TAG, "Device is registered to GCM");
                GcmUtils.storeRegistrationId(s);
                subscribePushInQuickBlox(s, Utils.getDeviceId());
            }
        });
    }

    /**
     * Subscribe push notifications in QuickBlox
     *
     * @param registrationId - GCM registration ID
     * @param deviceId       - Device ID
     */
    private void subscribePushInQuickBlox(String registrationId, String deviceId) {
        // Subscribes this device in the DEVELOPMENT push environment. Either outcome ends the
        // loading state of the login chain.
        QBMessages.subscribeToPushNotificationsTask(registrationId, deviceId, QBEnvironment.DEVELOPMENT, new QBEntityCallbackImpl<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(ArrayList<QBSubscription> qbSubscriptions, Bundle bundle) {
                L.warning(TAG, "Subscribed into QuickBlox");
                hideLoader();
            }

            @Override
            public void onError(List<String> list) {
                L.warning(TAG, "Unable to subscribe into QuickBlox: " + list.get(0));
                hideLoader();
            }
        });
    }

    /**
     * Un-subscribe from push service
     *
     * @param deviceId - Device ID
     */
    private void unSubscribePushInQuickBlox(final String deviceId) {
        QBMessages.getSubscriptions(new QBEntityCallbackImpl<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(ArrayList<QBSubscription> qbSubscriptions, Bundle bundle) {
                // Deletes only the first subscription whose device id matches; the loop breaks
                // right after issuing the delete, without waiting for its result.
                for (final QBSubscription subscription : qbSubscriptions) {
                    // Check for our device ID
                    if (subscription.getDevice().getId().equals(deviceId)) {
                        QBMessages.deleteSubscription(subscription.getId(), new QBEntityCallbackImpl<Void>() {
                            @Override
                            public void onSuccess() {
                                L.warning(TAG, "Un-subscribe was successful");
                            }

                            @Override
                            public void onError(List<String> list) {
                                L.warning(TAG, "Unable to un-subscribe push notifications from QuickBlox: " + list.get(0));
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void onError(List<String> list) {
                L.warning(TAG, "Unable to un-subscribe push notifications from QuickBlox: " + list.get(0));
            }
        });
    }

    /**
     * Show logged-in layout
     */
    private void showLoggedInLayout() {
        // Wrapped in runOnUiThread because it is called from a QuickBlox callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.show(mLayoutLoggedIn);
                Utils.hide(mLayoutNotLoggedIn);
            }
        });
    }

    /**
     * Show not login layout and error toast
     */
    private void showError() {
        // Marshals to the UI thread because it is reached from Facebook and QuickBlox callbacks.
        // It clears the loading state, shows the not-logged-in layout and a network-error message,
        // then calls Utils.resetLoginData.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                mIsLoading = false;
                Utils.show(mLayoutNotLoggedIn);
                Utils.hide(mLayoutLoggedIn);
                MessageUtils.showMessage(Utils.getString(R.string.msg_network_error));
                Utils.resetLoginData();
            }
        });
    }

    /**
     * Hide loader, only in UI thread
     */
    private void hideLoader() {
        // Unlike the inherited hideLoading, this also clears mIsLoading and always runs on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                mIsLoading = false;
            }
        });
    }

    /**
     * Logout user from all services
     */
    private void logout() {
        // The layouts switch at once, but mIsLoading stays set until the location delete below
        // returns.
        showLoading();
        mIsLoading = true;
        // Update visibility
        Utils.show(mLayoutNotLoggedIn);
        Utils.hide(mLayoutLoggedIn);

        // Stop tracker service
        stopService(new Intent(this, GPSTrackerService.class));

        // Destroy chat service and un-subscribe push from QuickBlox
        QBChatService.getInstance().destroy();
        unSubscribePushInQuickBlox(Utils.getDeviceId());

        // Logout from Facebook
        logoutFromFacebook();

        // Remove current location from location-service
        removeMyPositionFromQuickBlox();
    }

    /**
     * Remove current location from QuickBlox
     * - Request flow
     * 1. Delete sharing pref
     * 2. Remove location
     */
    private void removeMyPositionFromQuickBlox() {
        // The sharing flag is removed before the delete request, whatever its outcome.
        PrefsUtils.remove("pref_my_location_shared");

        // Remove my position from QB location in background
        int locationId = PrefsUtils.getInt("pref_my_location_id");
        // Deletes the location id saved in preferences. Both callbacks reset login data and hide
        // the loader, so logout completes even when the delete fails.
        QBLocations.deleteLocation(locationId, new QBEntityCallbackImpl<Void>() {
            @Override
            public void onSuccess() {
                L.warning(TAG, "My position removed from QB");
                Utils.resetLoginData();
                hideLoader();
            }

            @Override
            public void onError(List<String> list) {
                L.warning(TAG, "Unable to remove my position from QB: " + list.get(0));
                Utils.resetLoginData();
                hideLoader();
            }
        });
    }

    /**
     * Logout from facebook
     */
    private void logoutFromFacebook() {
        // The logout result is only logged; it does not affect the loading state.
        mSimpleFacebook.logout(new OnLogoutListener() {
            @Override
            public void onLogout() {
                L.debug(TAG, "Logout from facebook successfully");
            }
        });
    }
}
