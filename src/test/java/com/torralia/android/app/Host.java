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
import android.os.Bundle;
import android.os.Looper;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBProvider;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBServer;
import com.quickblox.core.QBSettings;
import com.quickblox.location.QBLocations;
import com.quickblox.location.model.QBLocation;
import com.quickblox.location.request.QBLocationRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.torralia.android.app.common.Constants;
import com.torralia.android.app.service.RequestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import webstub.ForecastServer;
import webstub.GeocodingServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: what Android and the outside world do on a device (binding
 * RoboSpice's service, location fixes, the Facebook account of the device). Shared by the tests
 * and the start.
 */
public final class Host {

    private Host() {
    }

    /**
     * Forgets the stand-ins' state and binds RequestService, so SpiceManager gets its binder; as on a
     * device, unbinding does not call onServiceDisconnected.
     */
    public static Application prepare() {
        QBServer.reset();
        SimpleFacebook.reset();
        Application app = RuntimeEnvironment.getApplication();
        RequestService service = Robolectric.setupService(RequestService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RequestService.class),
                service.onBind(new Intent(app, RequestService.class)));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return app;
    }

    private static boolean sServersStarted;

    /**
     * Starts the forecast and geocoding stand-ins (https, 443, each on the address the hosts file gives
     * its name) once per JVM; the hosts file and trust store that surefire's argLine names point the
     * app's URLs at them.
     */
    public static synchronized void startServers() throws Exception {
        if (!sServersStarted) {
            new ForecastServer("target/tls/server.p12").start();
            new GeocodingServer("target/tls/server.p12").start();
            sServersStarted = true;
        }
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

    /**
     * Like idleUntil, but the device clock moves on with the wait, so delayed work (Picasso's
     * batched answers, map marker animations) comes due.
     */
    public static void runUntil(BooleanSupplier condition) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** A QuickBlox session of the app, as HomeActivity opens it. */
    public static void quickBloxSession() {
        QBSettings.getInstance().fastConfigInit(Constants.QB_APP_ID, Constants.QB_AUTH_KEY, Constants.QB_SECRET_KEY);
        QBAuth.createSession(new QBEntityCallbackImpl<QBSession>());
        idle();
    }

    /**
     * Another QuickBlox user (a party member) signs in through the same API: Facebook login as
     * the device's account, then social sign-in. The session is that user's until the next
     * sign-in; set the device's own account back afterwards.
     */
    public static QBUser quickBloxUser(String facebookId, String name) {
        facebookAccount(facebookId, name);
        final QBUser[] user = new QBUser[1];
        SimpleFacebook.getInstance(null).login(new OnLoginListener() {
            @Override
            public void onLogin(String token, List<Permission> accepted, List<Permission> declined) {
                QBUsers.signInUsingSocialProvider(QBProvider.FACEBOOK, token, null, new QBEntityCallbackImpl<QBUser>() {
                    @Override
                    public void onSuccess(QBUser result, Bundle params) {
                        user[0] = result;
                    }
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onException(Throwable throwable) {
            }

            @Override
            public void onFail(String reason) {
            }
        });
        idle();
        return user[0];
    }

    /** The device's IMEI (TelephonyManager.getDeviceId, the app's device id). */
    public static void imei(String imei) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(imei);
    }

    /** The locations QuickBlox keeps for these users. */
    public static List<QBLocation> quickBloxLocations(Integer... userIds) {
        QBLocationRequestBuilder builder = new QBLocationRequestBuilder();
        builder.setUserIds(userIds);
        final List<QBLocation> result = new ArrayList<>();
        QBLocations.getLocations(builder, new QBEntityCallbackImpl<ArrayList<QBLocation>>() {
            @Override
            public void onSuccess(ArrayList<QBLocation> locations, Bundle params) {
                result.addAll(locations);
            }
        });
        idle();
        return result;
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
