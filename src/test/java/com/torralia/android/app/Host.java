package com.torralia.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.quickblox.core.QBServer;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.torralia.android.app.service.RequestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: what Android and the outside world do on a device (binding
 * RoboSpice's service, location fixes, the Facebook account of the device). Shared by the tests
 * and the start.
 */
public final class Host {

    private Host() {
    }

    /** Forgets the stand-ins' state and binds RequestService, so SpiceManager gets its binder. */
    public static Application prepare() {
        QBServer.reset();
        SimpleFacebook.reset();
        Application app = RuntimeEnvironment.getApplication();
        RequestService service = Robolectric.setupService(RequestService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RequestService.class),
                service.onBind(new Intent(app, RequestService.class)));
        return app;
    }

    /** The device's Facebook account and its friends. */
    public static Profile facebookAccount(String id, String name, Profile... friends) {
        Profile account = new Profile(id, name);
        SimpleFacebook.setDeviceAccount(account, Arrays.asList(friends));
        return account;
    }

    /** Turns GPS and network location on or off. */
    public static ShadowLocationManager locationServices(boolean enabled) {
        ShadowLocationManager shadow = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        return shadow;
    }

    /** A GPS fix at this place: the last known location and a fix to every listener. */
    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager shadow = locationServices(true);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadow.simulateLocation(location);
        idle();
        return location;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers come from other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device's contacts, rows of {id, name, phone number or null, e-mail or null}. */
    public static void contacts(String[]... rows) {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).rows = rows;
    }

    /** The contacts provider's phone and e-mail rows of one contact (selection "contact_id = ?"). */
    public static final class Contacts extends ContentProvider {
        String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            int data = uri.equals(Phone.CONTENT_URI) ? 2 : 3;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                if (row[0].equals(args[0]) && row[data] != null) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = projection[i].equals(Phone.DISPLAY_NAME) ? row[1]
                                : projection[i].equals(Phone.NUMBER) ? row[data] : null;
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
