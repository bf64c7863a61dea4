// Stand-in of the Google Play services app (com.google.android.gms.common.GooglePlayServicesUtil).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() { }

    /**
     * This stand-in is the Play services app itself, so it is always there.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A dialog naming the error, whose button opens the store page of Play services with the given
     * request code.
     */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")), requestCode);
                    }
                })
                .create();
    }
}
