/*
 * Picks a last known fix or the best provider from LocationManager, and keeps the logged user's
 * position stored as a QuickBlox location. checkMyPosition looks up the user's existing location
 * record, then either creates one through shareMyPosition or updates it through updateMyPosition.
 * Both of those store the record id and a shared flag in PrefsUtils. The QuickBlox calls return at
 * once and finish in callbacks, so the preferences are not yet updated when these methods return.
 */
package com.torralia.android.app.utility;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.location.QBLocations;
import com.quickblox.location.model.QBLocation;
import com.quickblox.location.request.QBLocationRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public final class LocationUtils
{
    /* Private constructor prevents this class from being instantiated! */
    private LocationUtils() { }

    /**
     * A network fix is preferred whenever one exists, even if the GPS fix is newer; the result is
     * null when neither provider has a fix.
     */
    public static Location getLastKnownLocation(LocationManager locationManager)
    {
        Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        return network != null ? network : gps;
    }

    public static String getBestProvider(LocationManager locationManager)
    {
        // The empty Criteria sets no requirements, and true limits the choice to enabled
        // providers, so this may return null when none is enabled.
        return locationManager.getBestProvider(new Criteria(), true);
    }

    public static String getBestProvider(LocationManager locationManager, Criteria criteria)
    {
        return locationManager.getBestProvider(criteria, true);
    }

    public static void checkMyPosition(final String tag, final Location lastLocation)
    {
        // The query is limited to the user id stored under this preference key.
        int loggedUserId = PrefsUtils.getInt("pref_logged_user_id");
        QBLocationRequestBuilder builder = new QBLocationRequestBuilder();
        builder.setUserIds(loggedUserId);
        QBLocations.getLocations(builder, new QBEntityCallbackImpl<ArrayList<QBLocation>>()
        {
            @Override
            public void onSuccess(ArrayList<QBLocation> qbLocations, Bundle params)
            {
                super.onSuccess(qbLocations, params);
                // An empty result here, like a failed query in onError, leads to creating a new
                // record.
                if (qbLocations.isEmpty())
                {
                    L.debug(tag, "My position is not found");
                    shareMyPosition(tag, lastLocation);
                }
                else
                {
                    L.debug(tag, "My position checked successfully");
                    // The first record's id must be saved before updateMyPosition runs, because it
                    // reads that same preference to target the record.
                    PrefsUtils.add("pref_my_location_id",
                            qbLocations.get(0).getId().intValue());
                    updateMyPosition(tag, lastLocation);
                }
            }

            @Override
            public void onError(List<String> errors)
            {
                super.onError(errors);
                L.debug(tag, "My position is not found");
                shareMyPosition(tag, lastLocation);
            }
        });
    }

    public static void shareMyPosition(final String tag, Location lastLocation)
    {
        // With no fix nothing is sent, and the preferences keep their previous values.
        if(lastLocation != null)
        {
            QBLocation location = new QBLocation(lastLocation.getLatitude(), lastLocation
                    .getLongitude());
            QBLocations.createLocation(location, new QBEntityCallbackImpl<QBLocation>()
            {
                @Override
                public void onSuccess(QBLocation qbLocation, Bundle params)
                {
                    L.debug(tag, "My location shared successfully");
                    PrefsUtils.add("pref_my_location_shared", true);
                    PrefsUtils.add("pref_my_location_id",
                            qbLocation.getId().intValue());
                }

                @Override
                public void onError(List<String> errors)
                {
                    L.debug(tag, "Unable to share my location");
                }
            });
        }
    }

    public static void updateMyPosition(final String tag, Location lastLocation)
    {
        if(lastLocation != null)
        {
            QBLocation location = new QBLocation(lastLocation.getLatitude(), lastLocation
                    .getLongitude());
            // Uses the id stored by checkMyPosition or by an earlier create or update; the update
            // targets that record.
            location.setId(PrefsUtils.getInt("pref_my_location_id"));
            QBLocations.updateLocation(location, new QBEntityCallbackImpl<QBLocation>()
            {
                @Override
                public void onSuccess(QBLocation qbLocation, Bundle params)
                {
                    L.debug(tag, "My location updated successfully");
                    // On success the returned record's id is written back, keeping the preference
                    // in step with the server.
                    PrefsUtils.add("pref_my_location_shared", true);
                    PrefsUtils.add("pref_my_location_id",
                            qbLocation.getId().intValue());
                }

                @Override
                public void onError(List<String> errors)
                {
                    L.debug(tag, "Unable to update my location");
                }
            });
        }
    }
}
