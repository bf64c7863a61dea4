package com.torralia.android.app.utility;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torralia.android.app.AppController;

import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the app's default shared preferences. Missing keys read as false, 0, null and
 * an empty set.
 */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getContext());
    }

    public static void add(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void add(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void add(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void add(String key, Set<String> value) {
        // A copy, since the caller may change its set after this call.
        getPrefs().edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    public static boolean get(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public static int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public static String getString(String key) {
        return getPrefs().getString(key, null);
    }

    /**
     * Never null: a missing key gives an empty set.
     */
    public static Set<String> getStringSet(String key) {
        return new HashSet<>(getPrefs().getStringSet(key, new HashSet<String>()));
    }

    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
