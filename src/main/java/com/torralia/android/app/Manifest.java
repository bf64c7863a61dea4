/*
 * Declares the app's two custom permission names as string constants, each prefixed with the app's
 * package.
 */
package com.torralia.android.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torralia.android.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.torralia.android.app.permission.MAPS_RECEIVE";
    }
}
