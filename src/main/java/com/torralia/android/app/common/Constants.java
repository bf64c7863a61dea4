package com.torralia.android.app.common;

/**
 * QuickBlox application credentials. Replace the placeholders with the application's keys.
 */
public final class Constants {

    public static final String QB_APP_ID = "YOUR_QB_APP_ID";
    public static final String QB_AUTH_KEY = "YOUR_QB_AUTH_KEY";
    public static final String QB_SECRET_KEY = "YOUR_QB_SECRET_KEY";

    private Constants() {
    }
}
