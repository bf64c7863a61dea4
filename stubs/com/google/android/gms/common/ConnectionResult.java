// Stand-in of the Google Play services app (com.google.android.gms.common.ConnectionResult).
package com.google.android.gms.common;

public final class ConnectionResult {

    /** Play services are present and usable (a constant, as in the real API). */
    public static final int SUCCESS = 0;

    private ConnectionResult() { }
}
