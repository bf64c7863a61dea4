/*
 * Checks that the GPS tracking service stores the device's position in QuickBlox under the
 * signed-in user, then replaces it each minute of device time. Sharing stops while the
 * "pref_app_in_background" preference is false. The test sets a position, creates the service,
 * advances the main looper's clock one minute, and reads back through Host.quickBloxLocations what
 * QuickBlox holds for that user.
 */
package com.torralia.android.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quickblox.location.model.QBLocation;
import com.quickblox.users.model.QBUser;
import com.torralia.android.app.Host;
import com.torralia.android.app.utility.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerServiceTest {

    /**
     * Moves the main looper's clock on by a minute and runs what comes due, so the service's timed
     * work runs without real waiting.
     */
    private static void aMinute() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    /**
     * The size check requires that each update leaves exactly one location for the user rather
     * than adding another.
     */
    private static void assertShared(QBUser user, double latitude, double longitude) {
        List<QBLocation> locations = Host.quickBloxLocations(user.getId());
        assertEquals(1, locations.size());
        assertEquals(latitude, locations.get(0).getLatitude(), 1e-9);
        assertEquals(longitude, locations.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void sharesThenUpdatesMyPositionEveryMinute() {
        Host.prepare();
        Host.quickBloxSession();
        // Signing in makes the session this user's, so the service's shares are stored under this
        // user's id.
        QBUser me = Host.quickBloxUser("10", "Ann");
        Host.fix(40.0, -77.0);
        // Built after Host.fix, so a last known GPS location already exists at the service's first
        // tick.
        ServiceController<GPSTrackerService> service = Robolectric.buildService(GPSTrackerService.class).create();
        aMinute();
        assertShared(me, 40.0, -77.0);

        Host.fix(40.2, -77.2);
        aMinute();
        assertShared(me, 40.2, -77.2);

        // While the tracker map is in front, the map shares the position, not the service.
        PrefsUtils.add("pref_app_in_background", false);
        Host.fix(40.4, -77.4);
        aMinute();
        // Still the previous point: with the preference false, the service shared nothing for the
        // new position.
        assertShared(me, 40.2, -77.2);
        service.destroy();
    }
}
