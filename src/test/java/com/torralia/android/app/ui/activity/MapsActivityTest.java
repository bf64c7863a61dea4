/*
 * Tests for the game-lands map screen. launch builds MapsActivity and takes the GoogleMap from its
 * map fragment into mMaps and mMap; markers and markerAt read them, so launch must come first.
 * Host.fix supplies a location, after which markers are drawn asynchronously. markers therefore
 * runs Host until the expected count is on the map before reading positions. Taps on markers are
 * checked through the dialogs they open or the camera zoom they cause.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torralia.android.app.Host;
import com.torralia.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Both fields are null until launch runs.
     */
    private MapsActivity mMaps;
    private GoogleMap mMap;

    @Before
    public void setUp() {
        Host.prepare();
    }

    private void launch() {
        mMaps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        mMap = ((SupportMapFragment) mMaps.getSupportFragmentManager().findFragmentById(R.id.fragment_map)).getMap();
    }

    /** Positions of the markers on the map as "lat,lon", once the renderer has shown count of them. */
    private List<String> markers(final int count) {
        // Waits for an exact count, so a test passes the number of markers it expects at the
        // current camera.
        Host.runUntil(() -> mMap.getMarkers().size() == count);
        List<String> positions = new ArrayList<>();
        for (Marker marker : mMap.getMarkers()) {
            // Concatenating doubles keeps their literal digits, e.g. latitude 40.5108 and
            // longitude -76.7523 give "40.5108,-76.7523".
            positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        return positions;
    }

    private Marker markerAt(double latitude, double longitude) {
        for (Marker marker : mMap.getMarkers()) {
            // Exact == comparison, so callers pass the same literal coordinates the markers carry.
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                return marker;
            }
        }
        // No matching marker fails the test with the coordinates asked for.
        throw new AssertionError("no marker at " + latitude + "," + longitude);
    }

    @Test
    public void fixShowsNearbyGameLandsAndMarkerTapShowsDetail() {
        Host.locationServices(true);
        launch();
        Host.fix(40.5108, -76.7523);

        // A delta of 0 demands an exact match with the fix latitude; the camera zoom must likewise
        // be exactly 8.5.
        assertEquals(40.5108, mMap.getMyLocation().getLatitude(), 0);
        assertEquals(8.5f, mMap.getCameraPosition().zoom, 0);
        // Only SGL 211 (Dauphin) and SGL 46 (Lancaster) lie inside the visible region.
        List<String> shown = markers(2);
        assertTrue(shown.contains("40.5108,-76.7523"));
        assertTrue(shown.contains("40.2716,-76.2834"));

        // A single game-land marker opens a detail dialog titled with county and land number.
        mMap.performMarkerClick(markerAt(40.5108, -76.7523));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("Dauphin County, SGL 211", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        ListView properties = detail.findViewById(R.id.list);
        // Six property rows; row 1 holds the acreage and tract count, e.g. "44342.0/4 Tracts".
        assertEquals(6, properties.getAdapter().getCount());
        TextView acres = properties.getAdapter().getView(1, null, properties).findViewById(R.id.value);
        assertEquals("44342.0/4 Tracts", acres.getText().toString());
    }

    @Test
    public void mapTypeButtonsAndClusterTapZoomsIn() {
        Host.locationServices(true);
        launch();
        mMaps.findViewById(R.id.button_satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mMap.getMapType());
        // The pressed map-type button becomes activated and the map button loses that state.
        assertTrue(mMaps.findViewById(R.id.button_satellite).isActivated());
        assertFalse(mMaps.findViewById(R.id.button_map).isActivated());
        mMaps.findViewById(R.id.button_hybrid).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mMap.getMapType());

        // After a fix the user zooms out over the state: the six eastern game lands form one
        // cluster around SGL 12.
        Host.fix(40.5108, -76.7523);
        markers(2);
        // Zooming to level 5 centred at 41, -77.8 brings six markers into view.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41, -77.8), 5));
        markers(6);
        // A cluster tap zooms the camera from 5 to 6 and opens no dialog, unlike a single marker
        // tap.
        mMap.performMarkerClick(markerAt(41.5912, -76.6035));
        assertEquals(6f, mMap.getCameraPosition().zoom, 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutLocationServicesTheMapOffersTheSettings() {
        Host.locationServices(false);
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With location off the launch dialog's positive button opens the location settings, and
        // no markers are placed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mMaps).getNextStartedActivity().getAction());
        assertTrue(mMap.getMarkers().isEmpty());
    }
}
