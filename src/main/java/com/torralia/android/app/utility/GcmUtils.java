package com.torralia.android.app.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.torralia.android.app.AppController;

public final class GcmUtils
{
    /* Private Static Field(s) ----------------------------------------------------------------- */
    private static final String KEY_REGISTRATION_ID = "key_reg_id";
    private static final String KEY_APP_VERSION = "key_app_version";
    private static final String NAME = "gcm_preferences";

    private static final String TAG = GcmUtils.class.getSimpleName();

    /* Private constructor prevents this class from being instantiated! */
    private GcmUtils() { }

    /**
     * Checks whether the device has Google Play services APK.
     *
     * @return TRUE if service is available, FALSE otherwise.
     */
    public static boolean isServiceAvailable()
    {
        Context context = AppController.getContext();
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Checks whether the device has a stored registration ID
     * for the current application version.
     *
     * @return true if device is registered, false otherwise.
     */
    public static boolean isDeviceRegistered()
    {
        return !TextUtils.isEmpty(getRegistrationId());
    }

    /**
     * Returns registration GCM ID.
     *
     * @return registration device ID or null if ID is not generated yet.
     */
    public static String getRegistrationId()
    {
        // A stored ID is valid only for the app version it was saved with. After an upgrade, or
        // when the stored value is empty, this returns null so the caller registers again.
        SharedPreferences prefs = getPreferences();
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
        if(TextUtils.isEmpty(registrationId))
        {
            // L methods are empty, so these messages are never output.
            L.info(TAG, "Device is not registered to GCM yet");
            registrationId = null;
        }
        else
        {
            // Integer.MIN_VALUE as the default makes a missing stored version mismatch the current
            // one.
            int registeredVersion = prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = Utils.getAppVersion();
            if(registeredVersion != currentVersion)
            {
                L.info(TAG, "Application version does not match with latest stored version");
                registrationId = null;
            }
            else
            {
                L.info(TAG, "Device is already registered");
            }
        }

        return registrationId;
    }

    /**
     * Saves registration ID to the GCM preferences.
     *
     * @param registrationId new GCM registration ID.
     */
    public static void storeRegistrationId(String registrationId)
    {
        // The ID and the app version are written in one edit so they stay paired. apply() updates
        // memory at once and writes to disk in the background.
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_REGISTRATION_ID, registrationId);
        editor.putInt(KEY_APP_VERSION, Utils.getAppVersion());
        editor.apply();
    }

    private static SharedPreferences getPreferences()
    {
        Context context = AppController.getContext();
        // Private mode, so only this app can read the file.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

}
