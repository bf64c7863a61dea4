// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.model.BitmapDescriptor).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: the drawable resource or the bitmap it was made from.
 */
public final class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
