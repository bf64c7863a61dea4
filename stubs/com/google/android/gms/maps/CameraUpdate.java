// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.CameraUpdate).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: a new target (or null to keep it), then a new zoom (NaN to keep it) plus a zoom step.
 */
public final class CameraUpdate {

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    private final LatLng mTarget;
    private final float mZoom;
    private final float mZoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition camera) {
        float zoom = (Float.isNaN(mZoom) ? camera.zoom : mZoom) + mZoomBy;
        return new CameraPosition(mTarget != null ? mTarget : camera.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.tilt, camera.bearing);
    }
}
