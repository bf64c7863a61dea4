// Stand-in for the camera AR renderer's view: a plain View that keeps the licence key, the loaded world and
// the location it is given, and hands each URL the world invokes (a POI tap) to the host's URL listener.
package com.evvivo.architect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ArchitectView extends View {

    /**
     * Receives the URLs the world invokes. Returns true when it handled the URL.
     */
    public interface ArchitectUrlListener {
        boolean urlWasInvoked(String url);
    }

    private String mLicenceKey;
    private String mWorld;
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;
    private float mAccuracy;
    private boolean mResumed;
    private ArchitectUrlListener mUrlListener;

    public ArchitectView(Context context) {
        super(context);
    }

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the device has a camera, a compass and an accelerometer.
     */
    public static boolean isDeviceSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        return (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
                && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    /**
     * Keeps the licence key as given.
     */
    public void onCreate(String licenceKey) {
        mLicenceKey = licenceKey;
    }

    public void onPostCreate() {
        // Nothing is drawn by this stand-in, so there is no renderer to start here.
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        mResumed = false;
        mWorld = null;
        mUrlListener = null;
    }

    /**
     * Loads the world at worldPath inside the app's assets. A missing world throws.
     */
    public void load(String worldPath) {
        try {
            InputStream in = getContext().getAssets().open(worldPath);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                mWorld = out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("World not found in assets: " + worldPath, e);
        }
    }

    public void setLocation(double latitude, double longitude, double altitude, float accuracy) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
        mAccuracy = accuracy;
    }

    public void registerUrlListener(ArchitectUrlListener listener) {
        mUrlListener = listener;
    }

    /**
     * The host's part: stands in for a tap inside the rendered world that makes the world invoke url.
     * The URL reaches the listener only while a world is loaded and the view is resumed. Returns what
     * the listener answered, false when it was not reached.
     */
    public boolean invokeUrl(String url) {
        return mResumed && mWorld != null && mUrlListener != null && mUrlListener.urlWasInvoked(url);
    }
}
