/*
 * Shows a map with the device's own position, the positions of the chosen party members fetched
 * from QuickBlox, and point-of-interest markers the user places, together with a group chat for
 * the party. onCreate checks for Google Play Services, then wires the widgets, sets up the map
 * (restoring saved POIs) and, if preferences list any party user IDs, fetches their locations and
 * starts the chat. onResume requests location updates and posts repeating Handler tasks that
 * refresh party positions, share the own fix and update the chat list; onPause removes the updates
 * and cancels every posted task. POIs are written to preferences as one delimited string in onStop
 * and parsed back when the map is first obtained. The chat joins one public group dialog per user,
 * named after the user ID, and messages go to the current user's own room once all rooms are
 * joined.
 */
package com.torralia.android.app.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torralia.android.app.R;
import com.torralia.android.app.adapter.QBChatAdapter;
import com.torralia.android.app.helper.OnPoiAddListener;
import com.torralia.android.app.helper.SimpleQBMessageListener;
import com.torralia.android.app.model.PoiData;
import com.torralia.android.app.model.QBUserData;
import com.torralia.android.app.utility.DateUtils;
import com.torralia.android.app.utility.DialogUtils;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.LocationUtils;
import com.torralia.android.app.utility.MessageUtils;
import com.torralia.android.app.utility.PrefsUtils;
import com.torralia.android.app.utility.QBChatUtils;
import com.torralia.android.app.utility.Utils;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.location.QBLocations;
import com.quickblox.location.model.QBLocation;
import com.quickblox.location.request.QBLocationRequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

/**
 * Receives its own location fixes as the LocationListener; it is registered in onResume for the
 * best provider and possibly for the network provider by the control task, and every registration
 * is dropped in onPause.
 */
public class TrackerMapActivity extends BaseActivity implements LocationListener {

    private static final String TAG = TrackerMapActivity.class.getSimpleName();
    /**
     * Used both for the first camera move to the last known location and for the move to the first
     * live fix.
     */
    private static final float DEFAULT_ZOOM = 8f;

    /**
     * Request code for the location settings screen opened from the enable-GPS dialog.
     */
    private final int REQUEST_ENABLE_LOCATION = 84;
    /**
     * Single slot for whichever dialog is showing; dialog callbacks and onPause hide it through
     * this field, so opening a new dialog replaces the reference to the old one.
     */
    private Dialog mDialog;
    private LocationManager mLocationManager;
    private GoogleMap mGoogleMap;
    /**
     * Latest fix, seeded from the last known location in onResume and replaced in
     * onLocationChanged; read by the position sharing task and by adding a POI at the current
     * location, and may be null before any fix.
     */
    private Location mLastLocation;
    /**
     * Created on the first fix and only moved afterwards; marker clicks compare against it to
     * label the user's own marker.
     */
    private Marker mMyMarker;
    /**
     * Created lazily on the first setUpUpdatingTasks and kept across pause and resume; all
     * periodic tasks are posted here so stopUpdatingTasks can cancel them with one call.
     */
    private Handler mHandler;
    /**
     * Party user IDs read from preferences in onCreate; null or empty means no party, so no chat
     * and no position polling, and its length plus one is the number of rooms to join.
     */
    private Integer[] mPartyUsers;

    /**
     * Name and status shown when a party marker is clicked; replaced on every refresh under the
     * same Marker object because existing markers are reused.
     */
    private Map<Marker, QBUserData> mPartyUsersMarkerData = new HashMap<>();
    /**
     * Lets each refresh move a user's existing marker instead of adding a second one.
     */
    private Map<Integer, Marker> mPartyUserMarkers = new HashMap<>();

    // POI markers placed by the user
    private Map<Marker, PoiData> mMyPoiMarkers = new HashMap<>();

    /**
     * Set by the first fix and checked five seconds after resume to decide on the network
     * fallback; reset in onPause so every resume checks again.
     */
    private boolean mLocationChanged = false;

    // Widgets

    private Button mButtonAddPoiMarker;

    // chat support
    private RelativeLayout mChatBar;
    private LinearLayout mTopBar;
    private ListView mList;
    private EditText mInputText;
    private Button mSend;
    private QBChatAdapter mAdapter;
    private QBGroupChatManager mChatManager;
    private QBGroupChat mCurrentChatRoom;
    /**
     * Pending POI state: set when the add dialog asks for placement by tap, consumed by the next
     * map click, then reset to -1 and empty strings.
     */
    private boolean mTapOnMapToAddPoi = false;
    private int mPoiIcon;
    private String mPoiType;
    private String mPoiData;

    /**
     * Counts successful room joins; compared with the party size plus one, the extra room being
     * the current user's own.
     */
    private int mJoinedRoomsCounter = 0;
    /**
     * Keeps the camera from jumping to every fix; it moves only on the first fix per activity
     * instance and is not reset on pause.
     */
    private boolean mIsZoomed = false;


    // Map contains chat rooms for every party user. Also contains room for current user.
    private Map<Integer, QBGroupChat> mChatRooms = new HashMap<>();
    /**
     * Dialogs returned by the server keyed by name; names are user IDs, so lookups use
     * String.valueOf of the ID.
     */
    private Map<String, QBDialog> mChatDialogsMap = new HashMap<>();

    /**
     * One listener is attached to every room; updateChat posts to the UI thread, so the thread
     * that delivers the message does not matter.
     */
    private SimpleQBMessageListener<QBGroupChat> mChatMessageListener = new SimpleQBMessageListener<QBGroupChat>() {

        @Override
        public void processMessage(QBGroupChat groupChat, QBChatMessage chatMessage) {
            L.warning(TAG, "Incoming message: "+chatMessage.getBody());
            updateChat(chatMessage);
        }

        @Override
        public void processError(QBGroupChat groupChat, QBChatException error, QBChatMessage originMessage) {
           L.warning(TAG, "Unable to obtain chat message");
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_tracker_map;
    }

    /**
     * Order matters: widgets are found before listeners are set, and the map is set up before
     * party positions are fetched because their callback adds markers to mGoogleMap.
     * mLocationManager is obtained before the Play Services check, so onResume and onPause can use
     * it either way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Show Google Map only if Google Play Services are available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            initWidgets();
            setWidgets();
            setUpMapIfNeeded();
            mPartyUsers = Utils.toIntegerList(PrefsUtils.getStringSet("pref_users_to_party"));
            // Only with at least one party user are positions fetched and the chat started;
            // otherwise the chat panel stays hidden.
            if (mPartyUsers != null && mPartyUsers.length > 0) {
                getPartyUsersPositionsFromQB(mPartyUsers);
                initChat();
            } else {
                Utils.hide(mChatBar);
            }
        } else {
            // Nothing else is initialised on this path; the library dialog gets request code 10
            // and is kept in mDialog so onPause hides it.
            mDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 10);
            DialogUtils.showDialog(mDialog);
        }
    }

    @Override
    public void onBackPressed() {
        // A NotConnectedException is caught per room so the remaining rooms are still left; an
        // XMPPException ends the loop, and finally makes sure the activity finishes in both cases.
        try {
            for (QBGroupChat chatRoom : mChatRooms.values()) {
                try {
                    chatRoom.leave();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    L.warning(TAG, "Unable to leave from room");
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground; onPause sets the same key back to true.
        PrefsUtils.add("pref_app_in_background", false);
        // With location services off, no updates are requested and no tasks are posted on this
        // resume; returning from the settings screen resumes again and repeats the check.
        if (!Utils.isLocationServicesAvailable(mLocationManager)) {
            mDialog = DialogUtils.getEnableGPSDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent onGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(onGPS, REQUEST_ENABLE_LOCATION);
                }
            });
            DialogUtils.showDialog(mDialog);
        } else {
            // The loading indicator stays until onLocationChanged delivers the first fix.
            showLoading();
            String provider = LocationUtils.getBestProvider(mLocationManager);
            if (Utils.isProviderAvailable(provider)) {
                // A 10000 ms interval with 0 m minimum distance makes fixes arrive on time alone,
                // even when the device is still.
                mLocationManager.requestLocationUpdates(provider, 10000L, 0.0F, this);
                // Seeds the fix so adding a POI at the current location and sharing the position
                // work before the first callback.
                mLastLocation = Utils.getLastKnownLocation(mLocationManager);
            }
            // Posted even when no provider is available, so the control task can still fall back
            // to the network provider after five seconds.
            setUpUpdatingTasks();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DialogUtils.hideDialog(mDialog);
        // Removes every registration of this listener, including a network one added by the
        // control task.
        mLocationManager.removeUpdates(this);
        // Reset the flag
        mLocationChanged = false;
        // Without this, the self-reposting tasks would keep running in the background and a later
        // resume would start duplicate chains.
        stopUpdatingTasks();
        PrefsUtils.add("pref_app_in_background", true);
        L.debug(TAG, "Location updates are removed");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop overwrites the stored string with the markers now on the map, so deleted POIs
        // are dropped from storage.
        storeUserPoiMarkers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Rooms are also left when the activity ends without a back press (rotation, the system),
        // and the rooms, which the chat manager keeps, drop its listener; leaving again after a
        // back press does nothing.
        for (QBGroupChat chatRoom : mChatRooms.values()) {
            chatRoom.removeMessageListener(mChatMessageListener);
            try {
                chatRoom.leave();
            } catch (XMPPException | SmackException.NotConnectedException e) {
                L.warning(TAG, "Unable to leave from room");
            }
        }
    }

    /**
     * mChatManager must be set before getChatDialogs because its callbacks create rooms and
     * dialogs through it.
     */
    private void initChat() {
        if (QBChatUtils.isUserLoggedIn()) {

            mChatManager = QBChatService.getInstance().getGroupChatManager();

            getChatDialogs();
        } else {
            Utils.hide(mChatBar);
        }
    }

    private void initWidgets() {
        mTopBar = (LinearLayout) findViewById(R.id.layout_tap_to_add_poi);
        mChatBar = (RelativeLayout) findViewById(R.id.layout_sliding_panel);
        mList = (ListView) findViewById(R.id.list);
        mInputText = (EditText) findViewById(R.id.input_message);
        mSend = (Button) findViewById(R.id.btn_send);
        mButtonAddPoiMarker = (Button) findViewById(R.id.btn_add_poi);
    }

    /**
     * Send rules: empty text shows a message; with no current room, which is the case until every
     * room is joined, the message is reported as not sent; otherwise it is sent and the input
     * cleared.
     */
    private void setWidgets() {
        mAdapter = new QBChatAdapter(this);
        mList.setAdapter(mAdapter);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = mInputText.getText().toString();
                if (TextUtils.isEmpty(message)) {
                    MessageUtils.showMessage(Utils.getString(R.string.msg_message_is_empty));
                } else if (mCurrentChatRoom != null) {
                    sendMessage(mCurrentChatRoom, message);
                    mInputText.setText("");
                } else {
                    MessageUtils.showMessage(Utils.getString(R.string.msg_message_not_sent));
                }
            }
        });

        // Add POI Marker
        mButtonAddPoiMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkedId picks the icon, type and stored text; isCurrentLocation picks between
                // placing now and waiting for a map tap.
                mDialog = DialogUtils.getAddPoiDialog(TrackerMapActivity.this, new OnPoiAddListener() {
                    @Override
                    public void onAdd(final int checkedId, final boolean isCurrentLocation, final String additionalData) {
                        DialogUtils.hideDialog(mDialog);
                        int iconResId = Utils.getPoiIcon(checkedId);
                        String type = Utils.getPoiType(checkedId);
                        String data = Utils.getPoiData(checkedId, additionalData);
                        // Deferred placement: the values wait in the pending fields and the top
                        // bar hint shows until the next map click places the marker.
                        if (!isCurrentLocation) {
                            L.debug(TAG, "Tap on Map to place Marker");
                            mPoiIcon = iconResId;
                            mPoiType = type;
                            mPoiData = data;
                            mTapOnMapToAddPoi = true;
                            Utils.show(mTopBar);
                        } else if (mLastLocation == null) {
                            // No fix yet: mLastLocation is set only in onResume and onLocationChanged.
                            MessageUtils.showMessage(Utils.getString(R.string.msg_location_unknown));
                        } else {
                            L.debug(TAG, "Marker will be placed on current location");
                            // Placed immediately at the latest fix, so the POI is at the last
                            // known position, not necessarily where the user is at this moment.
                            LatLng position = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                            MarkerOptions markerOptions = Utils.getMarkerOptions(position, iconResId);
                            placePoiMarkerOnMap(markerOptions, new PoiData(type, data));
                        }
                    }
                });
                DialogUtils.showDialog(mDialog);
            }
        });
    }

    /**
     * Initializes Google Map object
     */
    private void setUpMapIfNeeded() {
        // SupportMapFragment.getMap returns null while the map is not available; then nothing here
        // runs, and because the check is on mGoogleMap, POIs are restored only once per activity
        // instance.
        if (mGoogleMap == null) {
            mGoogleMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_map)).getMap();
            if (mGoogleMap != null) {
                // Restore POI markers
                restoreUserPoiMarkers();
                // Three kinds of marker: the own marker labelled as me, a party marker labelled
                // with the user's full name, and otherwise a POI labelled with its stored text.
                // The dialog's delete action removes a POI both from the map and from
                // mMyPoiMarkers, so it is not saved on the next stop. Returning false lets the
                // map's default behaviour, centring the marker and showing its info window, run as
                // well.
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        double lat = marker.getPosition().latitude;
                        double lng = marker.getPosition().longitude;
                        String username;
                        boolean isPoi = false;
                        if (marker.equals(mMyMarker)) {
                            username = Utils.getString(R.string.text_me);
                        } else if (mPartyUsersMarkerData.containsKey(marker)) {
                            QBUserData qbUserData = mPartyUsersMarkerData.get(marker);
                            username = qbUserData.getUserName();
                        } else {
                            // POI marker
                            PoiData poiData = mMyPoiMarkers.get(marker);
                            username = poiData.getData();
                            isPoi = true;
                        }

                        mDialog = DialogUtils.getPoiDetailDialog(TrackerMapActivity.this,
                                username, lat, lng, isPoi, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogUtils.hideDialog(mDialog);
                                        mMyPoiMarkers.remove(marker);
                                        marker.remove();
                                        L.debug(TAG, String.format("Number of stored POIs: %d", mMyPoiMarkers.size()));
                                    }
                                });
                        DialogUtils.showDialog(mDialog);
                        return false;
                    }
                });

                // Taps do nothing unless a POI is pending; placing one clears the pending values
                // so the next tap is ignored again.
                mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (mTapOnMapToAddPoi) {
                            MarkerOptions markerOptions = Utils.getMarkerOptions(latLng, mPoiIcon);
                            placePoiMarkerOnMap(markerOptions, new PoiData(mPoiType, mPoiData));
                            mPoiIcon = -1;
                            mPoiType = "";
                            mPoiData = "";
                            mTapOnMapToAddPoi = false;
                            Utils.hide(mTopBar);
                        }
                    }
                });

                // Set focus to last known location
                Location location = Utils.getLastKnownLocation(mLocationManager);
                // Focuses the camera on the last known location over 3000 ms; the first live fix
                // animates again once through mIsZoomed.
                if (location != null) {
                    LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, DEFAULT_ZOOM), 3000, null);
                }
            }
        }
    }

    /**
     * Each run shares the latest fix (mLastLocation at run time).
     */
    private void executeMyPositionUpdateTask(final String tag, final Handler handler) {
        // First run comes 10 s after posting, and each run reposts itself for another 10 s later
        // until onPause clears the handler. Each run refreshes party positions and, with tracking
        // enabled, calls checkMyPosition while the shared-location key is absent and
        // updateMyPosition once it exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                L.debug(tag, "Party users and my location will be refreshed");
                if (mPartyUsers != null && mPartyUsers.length > 0) {
                    getPartyUsersPositionsFromQB(mPartyUsers);
                }
                if (PrefsUtils.get("pref_tracker_enabled")) {
                    if (!PrefsUtils.contains("pref_my_location_shared")) {
                        LocationUtils.checkMyPosition(tag, mLastLocation);
                    } else {
                        LocationUtils.updateMyPosition(tag, mLastLocation);
                    }
                }
                // Reposting from inside run keeps the chain going regardless of what this run did.
                handler.postDelayed(this, 10000L);
            }
        }, 10000L);
    }

    private void executeLocationControlTask(final String tag, Handler handler, final LocationManager locationManager) {
        // One-shot check 5 s after resume: if no fix has arrived, the network provider is
        // registered too, with the same 10 s interval and this activity as listener.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mLocationChanged) {
                    L.debug(tag, "Location is not obtained from GPS, will be used network provider");
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L, 0.0F, TrackerMapActivity.this);
                }
            }
        }, 5000L);
    }

    private void executeChatAdapterUpdateTask(final Handler handler, final QBChatAdapter adapter) {
        // Repeats every 30 s; the adapter is captured when posted, and a null adapter ends the
        // chain at its first run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.update();
                    handler.postDelayed(this, 30000L);
                }
            }
        }, 30000L);
    }

    /**
     * Called on each resume once location services are available; since onPause cancels
     * everything, each resume starts fresh chains. Position sharing needs the token key in
     * preferences, and the chat refresh needs a logged-in chat user and a party.
     */
    private void setUpUpdatingTasks() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (PrefsUtils.contains("pref_fb_token")) {
            executeMyPositionUpdateTask(TAG, mHandler);
        }

        if (QBChatUtils.isUserLoggedIn() && mPartyUsers != null && mPartyUsers.length > 0) {
            executeChatAdapterUpdateTask(mHandler, mAdapter);
        }

        executeLocationControlTask(TAG, mHandler, mLocationManager);
    }

    private void stopUpdatingTasks() {
        if (mHandler != null) {
            // A null token removes every callback and message posted to this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Saves user markers on Google Map to shared preferences
     */
    private void storeUserPoiMarkers() {
        // Each marker becomes lat,lng,type,data and records are joined by semicolons, the empty
        // first separator avoiding a leading one; two markers give e.g.
        // "43.52341,-12.34566,Animals,Bear;43.6,-12.3,Animals,Wolf". No markers store an empty
        // string, which restore skips.
        StringBuilder sb = new StringBuilder();
        String separator = "";
        for (Map.Entry<Marker, PoiData> entry : mMyPoiMarkers.entrySet()) {
            String lat = String.valueOf(entry.getKey().getPosition().latitude);
            String lng = String.valueOf(entry.getKey().getPosition().longitude);
            String type = entry.getValue().getType();
            // Encoded, so a title's commas and semicolons do not split it.
            String data = Uri.encode(entry.getValue().getData());
            sb.append(separator).append(String.format("%s,%s,%s,%s", lat, lng, type, data));
            separator = ";";
        }
        L.debug(TAG, String.format("Stored POIs: %s", sb.toString()));
        PrefsUtils.add("pref_stored_pois", sb.toString());
    }

    /**
     * Restores user POI markers on Google Map
     */
    private void restoreUserPoiMarkers() {
        String source = PrefsUtils.getString("pref_stored_pois");
        if (!TextUtils.isEmpty(source)) {
            // A title such as "Bear, big" was stored as "Bear%2C%20big", so splitting on
            // semicolons and commas leaves it whole and Uri.decode turns it back into "Bear, big".
            String[] markers = source.split(";");
            for (String marker : markers) {
                L.info(TAG, "POI: " + marker);
                String[] parts = marker.split(",");
                // Example: [0]:43.52341, [1]:-12.34566, [2]:Animals, [3]:Bear
                String type = parts[2];
                String data = Uri.decode(parts[3]);
                int res = Utils.getPoiIconByType(type);
                // An unknown type yields -1 and that record is skipped; the remaining records are
                // still restored.
                if (res != -1) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(res));
                    placePoiMarkerOnMap(markerOptions, new PoiData(type, data));
                } else {
                    L.error(TAG, "Unable to restore POI");
                }
            }
        }
    }

    /**
     * Place POI marker on Google Map
     */
    private void placePoiMarkerOnMap(MarkerOptions markerOptions, PoiData poiData) {
        // Every POI goes through here so it is both on the map and in mMyPoiMarkers, which clicks
        // and storage rely on; mGoogleMap must be non-null.
        Marker poiMarker = mGoogleMap.addMarker(markerOptions);
        mMyPoiMarkers.put(poiMarker, poiData);
    }

    /**
     * Gets party users locations from Quickblox
     */
    private void getPartyUsersPositionsFromQB(final Integer... userIds) {
        // Asynchronous; each returned location creates a marker for a new user or moves the user's
        // existing one, and refreshes the name and status for the click dialog. Users missing from
        // a response keep their marker at the last position.
        QBLocationRequestBuilder builder = new QBLocationRequestBuilder();
        builder.setUserIds(userIds);
        QBLocations.getLocations(builder, new QBEntityCallbackImpl<ArrayList<QBLocation>>() {

            @Override
            public void onSuccess(ArrayList<QBLocation> locations, Bundle params) {
                L.debug(TAG, String.format("Party users locations(%d) obtained successfully", locations.size()));
                for (QBLocation location : locations) {
                    Marker existingMarker = mPartyUserMarkers.get(location.getUserId());
                    Marker markerToUpdate;
                    if (existingMarker == null) {
                        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                        markerToUpdate = mGoogleMap.addMarker(Utils.getMarkerOptions(position, R.drawable.ic_poi_person));
                        mPartyUserMarkers.put(location.getUserId(), markerToUpdate);
                    } else {
                        existingMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                        markerToUpdate = existingMarker;
                        mPartyUserMarkers.put(location.getUserId(), markerToUpdate);
                    }
                    QBUserData qbUserData = new QBUserData(location.getUser().getFullName(), location.getStatus());
                    mPartyUsersMarkerData.put(markerToUpdate, qbUserData);
                }
            }

            @Override
            public void onError(List<String> errors) {
                L.debug(TAG, "Unable to obtain other users locations: " + errors.get(0));
            }
        });
    }

    /**
     * Sends message to party chat group
     */
    private void sendMessage(QBGroupChat groupChat, String body) {
        QBChatMessage chatMessage = new QBChatMessage();
        chatMessage.setBody(body);
        // Marks the message for the server's history, carries the sender's name, and gives the
        // send time in seconds.
        chatMessage.setProperty("save_to_history", "1");
        chatMessage.setProperty("sender_name", PrefsUtils.getString("pref_logged_user_username"));
        chatMessage.setDateSent(DateUtils.getTimeNowInSeconds());

        try {
            groupChat.sendMessage(chatMessage);

            // Push goes to the party only after the group send returned without an exception; on
            // failure neither happens and the user sees the not-sent message.
            QBChatUtils.sendPushMessage(TAG, body, mPartyUsers);

        } catch (XMPPException | SmackException.NotConnectedException e) {
            e.printStackTrace();
            L.warning(TAG, "Unable to send chat message");
            MessageUtils.showMessage(Utils.getString(R.string.msg_message_not_sent));
        }
    }

    private void getChatDialogs() {
        // Every party user and the current user has a group dialog named after the user ID
        final List<Integer> userIds = new ArrayList<>();
        userIds.add(PrefsUtils.getInt("pref_logged_user_id"));
        userIds.addAll(Arrays.asList(mPartyUsers));

        QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
        customObjectRequestBuilder.in("name", userIds.toArray(new Integer[userIds.size()]));

        QBChatService.getChatDialogs(QBDialogType.PUBLIC_GROUP, customObjectRequestBuilder,
                new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
                    @Override
                    public void onSuccess(ArrayList<QBDialog> dialogs, Bundle args) {
                        for (QBDialog dialog : dialogs) {
                            mChatDialogsMap.put(dialog.getName(), dialog);
                        }

                        for (final Integer userId : userIds) {
                            QBDialog dlg = mChatDialogsMap.get(String.valueOf(userId));
                            if (dlg != null) {
                                L.warning(TAG, "Dialog exists");
                                // Each room gets the shared listener and is stored before joining,
                                // so it is left on back press or destroy even if the join is still
                                // pending.
                                QBGroupChat chatRoom = mChatManager.createGroupChat(dlg.getRoomJid());
                                chatRoom.addMessageListener(mChatMessageListener);
                                mChatRooms.put(userId, chatRoom);
                                joinIntoChatRoom(dlg, chatRoom, QBChatUtils.getHistory(), userId);
                            } else {
                                L.warning(TAG, "Dialog will be created");
                                QBDialog dialog = QBChatUtils.createQBDialog(userId);
                                mChatManager.createDialog(dialog, new QBEntityCallbackImpl<QBDialog>() {

                                    @Override
                                    public void onSuccess(QBDialog dialog, Bundle args) {
                                        L.warning(TAG, "Chat Dialog created");
                                        QBGroupChat chatRoom = mChatManager.createGroupChat(dialog.getRoomJid());
                                        chatRoom.addMessageListener(mChatMessageListener);
                                        mChatRooms.put(userId, chatRoom);
                                        joinIntoChatRoom(dialog, chatRoom, QBChatUtils.getHistory(), userId);
                                    }

                                    @Override
                                    public void onError(List<String> errors) {
                                        L.warning(TAG, "Unable to create dialog: " + errors.get(0));
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(List<String> error) {
                        super.onError(error);
                        L.debug(TAG, "Error obtaining chat dialogs: " + error.get(0));
                    }
                });
    }

    private void joinIntoChatRoom(final QBDialog dialog, QBGroupChat chatRoom, DiscussionHistory discussionHistory, final Integer userId) {
        // Each successful join bumps the counter; the join that reaches party size plus one, e.g.
        // the third with two party users, makes the current user's own room the send target and
        // resets the counter. Every joined room then loads its history.
        chatRoom.join(discussionHistory, new QBEntityCallbackImpl() {
            @Override
            public void onSuccess() {
                L.warning(TAG, "Joined into chat room for user: " + String.valueOf(userId));
                mJoinedRoomsCounter++;
                if (mJoinedRoomsCounter == mPartyUsers.length + 1) {
                    mCurrentChatRoom = mChatRooms.get(PrefsUtils.getInt("pref_logged_user_id"));
                    mJoinedRoomsCounter = 0;
                }

                loadChatHistory(dialog);
            }

            @Override
            public void onError(List errors) {
                L.warning(TAG, "Unable to join into chat room for user: " + String.valueOf(userId));
                L.warning(TAG, "Errors: " + errors.get(0).toString());
            }
        });
    }


    private void loadChatHistory(final QBDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks for at most 10 messages sorted by date_sent descending, i.e. the newest
                // ten, and hands them to the adapter as one list.
                QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
                customObjectRequestBuilder.setPagesLimit(10);
                customObjectRequestBuilder.sortDesc("date_sent");

                QBChatService.getDialogMessages(dialog, customObjectRequestBuilder, new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {

                    @Override
                    public void onSuccess(ArrayList<QBChatMessage> messages, Bundle args) {
                        // put to list
                        updateChat(messages);
                    }

                    @Override
                    public void onError(List<String> error) {
                        L.warning(TAG, "Unable to load chat history for: " + dialog.getName());
                    }

                });
            }
        });

    }

    /**
     * Updates chat list view
     */
    public void updateChat(final QBChatMessage chatMessage) {
        // The adapter backs the ListView, so updates are posted to the UI thread; a null adapter
        // drops the message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.update(chatMessage);
                }
            }
        });
    }

    /**
     * Updates chat list view
     */
    public void updateChat(final List<QBChatMessage> messages) {
        // Same as the single-message version, for a whole history page at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.update(messages);
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        L.debug(TAG, "Your location is changed");
        hideLoading();

        // Set the flag
        mLocationChanged = true;

        mLastLocation = location;
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        if (mMyMarker == null) {
            // Show user marker
            mMyMarker = mGoogleMap.addMarker(Utils.getMarkerOptions(position, R.drawable.ic_poi_person));
        } else {
            mMyMarker.setPosition(position);
        }

        if (!mIsZoomed) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, DEFAULT_ZOOM), 3000, null);
            mIsZoomed = true;
        }
    }

    /**
     * These callbacks are required by LocationListener; provider state changes are not acted on
     * here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
