/*
 * Exercises the tracker map under Robolectric with Ann logged in and Bob as a party member who has
 * his own chat connection and room. loginWithParty builds that setup in a fixed order: Bob's
 * session, location and room first, then the chat service is cleared, and only then does Ann log
 * in through TrackerActivity before Bob's id is stored as the party. The helpers fetch the
 * fragment's GoogleMap, add a POI through the add dialog, and read a marker's title from the
 * dialog its click opens. The tests check markers, chat and push messages, the periodic location
 * upload and the stored POI string across recreated activities.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBServer;
import com.quickblox.core.server.BaseService;
import com.quickblox.location.QBLocations;
import com.quickblox.location.model.QBLocation;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;
import com.sromku.simple.fb.entities.Profile;
import com.torralia.android.app.Host;
import com.torralia.android.app.R;
import com.torralia.android.app.utility.PrefsUtils;
import com.torralia.android.app.utility.QBChatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerMapActivityTest {

    /**
     * Kept in fields because loginWithParty sets them and partyMapChatAndPois later sends messages
     * as Bob.
     */
    private QBUser bob;
    private QBGroupChat bobRoom;

    @Before
    public void setUp() {
        Host.prepare();
        // The marker at Ann's fix and any POI placed at the current location need location
        // enabled, so every test here starts with it on.
        Host.locationServices(true);
    }

    /** Bob, a party member at 40.5,-77.5 with his own chat connection and room; Ann logs in on the tracker. */
    private void loginWithParty() throws Exception {
        Host.quickBloxSession();
        bob = Host.quickBloxUser("20", "Bob");
        // Bob's location at 40.5,-77.5 is what the map later shows as his marker.
        QBLocations.createLocation(new QBLocation(40.5, -77.5), new QBEntityCallbackImpl<QBLocation>());
        // Bob logs in to chat with the current session token as his password.
        bob.setPassword(BaseService.getBaseService().getToken());
        QBChatService.init(null);
        final QBChatService bobChat = QBChatService.getInstance();
        bobChat.login(bob, new QBEntityCallbackImpl<Void>());
        // The room is created asynchronously; bobRoom is set only when the Host.idle below
        // delivers onSuccess, and joining happens inside that callback.
        bobChat.getGroupChatManager().createDialog(QBChatUtils.createQBDialog(bob.getId()), new QBEntityCallbackImpl<QBDialog>() {
            @Override
            public void onSuccess(QBDialog dialog, Bundle params) {
                bobRoom = bobChat.getGroupChatManager().createGroupChat(dialog.getRoomJid());
                bobRoom.join(QBChatUtils.getHistory(), new QBEntityCallbackImpl<Void>());
            }
        });
        Host.idle();
        // Done only after idling, so Bob's room is already created and joined; bobChat still holds
        // Bob's instance for the rest of the test.
        QBServer.setChatService(null);

        Host.facebookAccount("10", "Ann", new Profile("20", "Bob"));
        // Ann logs in through the Facebook button; idleUntil keeps running queued work until
        // QBChatUtils reports her chat login.
        Robolectric.buildActivity(TrackerActivity.class).setup().get().findViewById(R.id.btn_login_facebook).performClick();
        Host.idleUntil(QBChatUtils::isUserLoggedIn);
        // Bob's id in pref_users_to_party makes him the party that messages and pushes are sent
        // to.
        PrefsUtils.add("pref_users_to_party", Collections.singleton(String.valueOf(bob.getId())));
    }

    private static GoogleMap map(TrackerMapActivity activity) {
        // The cast assumes fragment_map is a SupportMapFragment.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map)).getMap();
    }

    /**
     * Opens the add-POI dialog, ticks the check box whose id is type, fills the title and the
     * current-location box, then presses Add; the dialog's own checks decide whether a marker
     * appears.
     */
    private static void addPoi(TrackerMapActivity activity, int type, String title, boolean here) {
        activity.findViewById(R.id.btn_add_poi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(type)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.input_poi_description)).setText(title);
        ((CheckBox) dialog.findViewById(R.id.checkbox_current_location)).setChecked(here);
        dialog.findViewById(R.id.button_add).performClick();
    }

    /**
     * Clicking the marker opens its detail dialog, which is read as the latest dialog and stays
     * open, so a test can press Delete on it afterwards.
     */
    private static String markerTitle(GoogleMap map, Marker marker) {
        map.performMarkerClick(marker);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    /**
     * Matches by exact LatLng equality, so the coordinates must be the same doubles the marker was
     * placed at; no match throws an AssertionError.
     */
    private static Marker markerAt(GoogleMap map, double latitude, double longitude) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(new LatLng(latitude, longitude))) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + latitude + "," + longitude);
    }

    @Test
    public void partyMapChatAndPois() throws Exception {
        loginWithParty();
        ActivityController<TrackerMapActivity> controller = Robolectric.buildActivity(TrackerMapActivity.class).setup();
        TrackerMapActivity activity = controller.get();
        // The fix at 40.1,-77.1 gives Ann her own marker, which markerAt checks below.
        Host.fix(40.1, -77.1);
        GoogleMap map = map(activity);
        assertEquals("Bob", markerTitle(map, markerAt(map, 40.5, -77.5)));
        markerAt(map, 40.1, -77.1);

        // Chat: Ann sends to the party (and a push goes to it); Bob writes in his own room.
        ((EditText) activity.findViewById(R.id.input_message)).setText("At the car");
        activity.findViewById(R.id.btn_send).performClick();
        Host.idle();
        // The first recorded event is the push for Ann's message, addressed to Bob's id alone.
        QBEvent push = QBServer.events().get(0);
        assertEquals("At the car", push.getMessage());
        assertEquals(Collections.singletonList(bob.getId()), push.getUserIds());
        QBChatMessage message = new QBChatMessage();
        message.setBody("Coming");
        // save_to_history set to "1" keeps the message in the room history, which the reopened map
        // is later checked against.
        message.setProperty("save_to_history", "1");
        bobRoom.sendMessage(message);
        Host.idle();
        ListView chat = activity.findViewById(R.id.list);
        // Two rows: Ann's sent message first, then Bob's reply.
        assertEquals(2, chat.getAdapter().getCount());
        assertEquals("Coming", ((QBChatMessage) chat.getAdapter().getItem(1)).getBody());

        // POIs: my car here, a custom one by a tap on the map.
        addPoi(activity, R.id.checkbox_poi_car, "", true);
        // With here false the custom POI has no position yet; the map tap on the next line places
        // it at 40.2,-77.2.
        addPoi(activity, R.id.checkbox_poi_custom, "Stand", false);
        map.performMapClick(new LatLng(40.2, -77.2));
        // Four markers: Bob, Ann, the car at her fix and the custom POI at the tapped point.
        assertEquals(4, map.getMarkers().size());
        // The later checks on stored POIs and left rooms rely on this activity going through
        // pause, stop and destroy.
        controller.pause().stop().destroy();

        // Back on the map: POIs and chat history are there; deleting a POI forgets it.
        controller = Robolectric.buildActivity(TrackerMapActivity.class).setup();
        Host.idle();
        activity = controller.get();
        map = map(activity);
        // Three markers come back after recreating the activity, one fewer than the four before it
        // closed.
        assertEquals(3, map.getMarkers().size());
        Marker stand = markerAt(map, 40.2, -77.2);
        assertEquals("Stand", markerTitle(map, stand));
        // Delete is on the detail dialog that markerTitle left open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertFalse(map.getMarkers().contains(stand));
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        // The closed map left its rooms: Bob's next message reaches only the open one.
        bobRoom.sendMessage(message);
        Host.idle();
        assertEquals(2, chat.getAdapter().getCount());
        assertEquals(3, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        controller.pause().stop();
        // Only the car remains stored, in lat,lng,type,data form with its title URL-encoded, so
        // "My car" becomes "My%20car".
        assertEquals("40.1,-77.1,poi_car,My%20car", PrefsUtils.getString("pref_stored_pois"));
    }

    /** The 10-second run finds my location, kept from an earlier session, and sends it the latest fix. */
    @Test
    public void positionRunSendsLatestFix() throws Exception {
        loginWithParty();
        // A location stored before this session, at 39.0,-76.0, is the one the periodic run must
        // find and update instead of adding another.
        QBLocations.createLocation(new QBLocation(39.0, -76.0), new QBEntityCallbackImpl<QBLocation>());
        Host.idle();
        Host.fix(40.1, -77.1);
        Robolectric.buildActivity(TrackerMapActivity.class).setup();
        // The fix changes after setup, so the run must send this newest position, not the one the
        // map saw when it opened.
        Host.fix(41.0, -78.0);
        // Advancing the main looper by ten seconds lets the periodic run fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        List<QBLocation> stored = Host.quickBloxLocations(PrefsUtils.getInt("pref_logged_user_id"));
        // One stored location, now at 41.0,-78.0, means the earlier one was updated in place.
        assertEquals(1, stored.size());
        assertEquals(41.0, stored.get(0).getLatitude(), 1e-9);
        assertEquals(-78.0, stored.get(0).getLongitude(), 1e-9);
    }

    /**
     * Stored "lat,lng,type,data;...": titles keep commas and semicolons; unknown types are left off.
     * A POI at my location waits for a fix.
     */
    @Test
    public void storedPoisFormat() {
        // poi_boat is not a known type, so only the Blind entry becomes a marker.
        PrefsUtils.add("pref_stored_pois", "40.1,-77.1,poi_boat,Boat;40.2,-77.2,poi_custom,Blind");
        ActivityController<TrackerMapActivity> controller = Robolectric.buildActivity(TrackerMapActivity.class).setup();
        GoogleMap map = map(controller.get());
        assertEquals(1, map.getMarkers().size());
        assertEquals("Blind", markerTitle(map, markerAt(map, 40.2, -77.2)));
        addPoi(controller.get(), R.id.checkbox_poi_car, "", true);
        // No fix has been given yet, so a POI at the current location is refused with a toast and
        // no marker is added.
        assertEquals(controller.get().getString(R.string.msg_location_unknown), ShadowToast.getTextOfLatestToast());
        assertEquals(1, map.getMarkers().size());
        Host.fix(40.3, -77.3);
        // The comma and semicolon in the title are the stored format's separators, so this title
        // only survives the round trip if it is encoded when stored.
        addPoi(controller.get(), R.id.checkbox_poi_custom, "Oak, big; north", true);
        controller.pause().stop().destroy();
        // A new activity reads the stored string back: the Blind POI and the oak give two markers.
        map = map(Robolectric.buildActivity(TrackerMapActivity.class).setup().get());
        assertEquals(2, map.getMarkers().size());
        assertEquals("Oak, big; north", markerTitle(map, markerAt(map, 40.3, -77.3)));
    }
}
