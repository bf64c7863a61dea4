// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.location;

import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBServer;
import com.quickblox.location.model.QBLocation;
import com.quickblox.location.request.QBLocationRequestBuilder;

import java.util.ArrayList;

/**
 * Locations of the users. A location belongs to the user signed in to the session when it is
 * created; only that user may update or delete it.
 */
public class QBLocations {

    public static void getLocations(QBLocationRequestBuilder builder, QBEntityCallbackImpl<ArrayList<QBLocation>> callback) {
        QBServer.answer(callback, () -> QBServer.locations(builder.getUserIds()));
    }

    public static void createLocation(QBLocation location, QBEntityCallbackImpl<QBLocation> callback) {
        QBServer.answer(callback, () -> QBServer.createLocation(location));
    }

    /**
     * Moves the location with location.getId() to the new coordinates.
     */
    public static void updateLocation(QBLocation location, QBEntityCallbackImpl<QBLocation> callback) {
        QBServer.answer(callback, () -> QBServer.updateLocation(location));
    }

    public static void deleteLocation(int id, QBEntityCallbackImpl<Void> callback) {
        QBServer.answer(callback, () -> QBServer.deleteLocation(id));
    }
}
