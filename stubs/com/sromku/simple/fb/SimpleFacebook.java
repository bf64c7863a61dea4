// Stand-in of Simple Facebook sign-in
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Facebook sign-in for the device's Facebook account. Login gives an access token of that
 * account, which stays valid until logout; answers come on the main looper.
 */
public class SimpleFacebook {

    private static final SimpleFacebook INSTANCE = new SimpleFacebook();

    private static SimpleFacebookConfiguration configuration;
    private static Profile deviceAccount;
    /** Account id -> its friends. */
    private static final Map<String, List<Profile>> friends = new HashMap<>();
    /** Access tokens given and not logged out -> their account. */
    private static final Map<String, Profile> tokens = new HashMap<>();
    /** The app's login. */
    private static String accessToken;

    // ---- the host's part (the start and the tests) ----

    /**
     * The account signed in to Facebook on the device (null: none) and its friends.
     */
    public static void setDeviceAccount(Profile account, List<Profile> accountFriends) {
        deviceAccount = account;
        if (account != null) {
            friends.put(account.getId(), new ArrayList<>(accountFriends == null ? new ArrayList<Profile>() : accountFriends));
        }
    }

    /** Forgets the device account, friends and tokens; the app's configuration stays. */
    public static void reset() {
        deviceAccount = null;
        friends.clear();
        tokens.clear();
        accessToken = null;
    }

    // ---- asked by the QuickBlox replacement ----

    /** The account the access token belongs to, or null if it is not a valid token. */
    public static Profile getAccount(String accessToken) {
        return tokens.get(accessToken);
    }

    // ---- the app's API ----

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return INSTANCE;
    }

    /** Nothing to take: login answers without another activity. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Logs in as the device's account (kept if already logged in as it) and grants the
     * configured permissions; with no account on the device, onFail.
     */
    public void login(final OnLoginListener listener) {
        final Profile account = deviceAccount;
        if (account == null) {
            post(() -> listener.onFail("No Facebook account on this device"));
            return;
        }
        if (accessToken == null || !tokens.get(accessToken).getId().equals(account.getId())) {
            accessToken = UUID.randomUUID().toString();
            tokens.put(accessToken, account);
        }
        final String token = accessToken;
        final List<Permission> granted = new ArrayList<>();
        if (configuration != null) {
            granted.addAll(Arrays.asList(configuration.permissions));
        }
        post(() -> listener.onLogin(token, granted, new ArrayList<Permission>()));
    }

    public void getFriends(final OnFriendsListener listener) {
        if (accessToken == null) {
            post(() -> listener.onFail("Not logged in to Facebook"));
            return;
        }
        List<Profile> known = friends.get(tokens.get(accessToken).getId());
        final List<Profile> result = new ArrayList<>(known == null ? new ArrayList<Profile>() : known);
        post(() -> listener.onComplete(result));
    }

    public void logout(final OnLogoutListener listener) {
        tokens.remove(accessToken);
        accessToken = null;
        post(listener::onLogout);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
