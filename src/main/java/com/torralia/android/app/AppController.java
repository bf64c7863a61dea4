/*
 * Sets up process-wide services when the application starts: multidex support first, then a stored
 * application context, a Facebook login configuration and a shared Picasso image loader that the
 * static getters hand out. Both static fields stay null until onCreate has run, so callers must
 * not read them earlier. On first launch it also stores a default true value for the tracking
 * preference.
 */
package com.torralia.android.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.torralia.android.app.utility.PrefsUtils;
import com.torralia.android.app.utility.Utils;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

/**
 * Description:
 * Common application class that encapsulates both Facebook and Picasso initialization process.
 *
 */
public class AppController extends Application {

    private static final String TAG = AppController.class.getSimpleName();

    /**
     * Permissions requested through the Facebook configuration: the public profile and the friend
     * list.
     */
    private static final Permission[] PERMISSIONS = new Permission[] {
            Permission.PUBLIC_PROFILE,
            Permission.USER_FRIENDS,
    };

    private static Picasso sPicasso;
    private static Context sContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes from secondary dex files
        // can load once application code starts running.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sContext = getApplicationContext();

        // Initialize Facebook & Picasso
        initSimpleFacebook();
        initPicasso(sContext);

        // Add default tracking status in preference.
        if (!PrefsUtils.contains("pref_tracker_enabled")) {
            // This runs only when the key is absent, so a value already stored, including false,
            // survives later launches.
            PrefsUtils.add("pref_tracker_enabled", true);
        }
    }

    private void initSimpleFacebook() {
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(Utils.getString(R.string.facebook_id))
                .setNamespace("torralia")
                .setPermissions(PERMISSIONS)
                .build();
        SimpleFacebook.setConfiguration(configuration);
    }

    private static void initPicasso(Context context) {
        final Picasso.Builder builder = new Picasso.Builder(context);
        // The second argument is the downloader's disk cache size limit in bytes, here the largest
        // int.
        final OkHttpDownloader downloader = new OkHttpDownloader(context, Integer.MAX_VALUE);
        builder.downloader(downloader);
        sPicasso = builder.build();
        // Turns off Picasso's coloured debug markers, which show whether each image came from
        // memory, disk or network.
        sPicasso.setIndicatorsEnabled(false);
    }

    public static Picasso getPicasso() {
        return sPicasso;
    }

    public static Context getContext() {
        return sContext;
    }

}
