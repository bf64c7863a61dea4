/*
 * Covers the game lands path from home's first grid item. The item requires a camera, compass and
 * accelerometer, and shows an info dialog only the first time. In the finder, the AR view reports
 * a tapped point as an evvivo URL, which opens a detail screen with distance, thumbnail, full
 * image, a website button and a route button. next() chains the screens by building each started
 * activity from its intent. Images load off the main thread, so loadedWidth waits with the device
 * clock running.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.architect.ArchitectView;
import com.torralia.android.app.Host;
import com.torralia.android.app.R;
import com.torralia.android.app.utility.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamelandsFinderActivityTest {

    /**
     * Title, description, latitude 41.5, longitude -76.75 and percent-encoded file URLs of two
     * bundled assets, handed to invokeUrl as the AR view would.
     */
    private static final String POI = "evvivo://poi?title=State%20Game%20Lands%20211"
            + "&description=Dauphin%20County&lat=41.5&lon=-76.75"
            + "&thumbnail=file%3A%2F%2F%2Fandroid_asset%2Fworld%2Fsgl_thumb.png"
            + "&image=file%3A%2F%2F%2Fandroid_asset%2Fworld%2Fsgl_image.png";

    private Application mApp;

    @Before
    public void setUp() {
        mApp = Host.prepare();
        // Location is on in every test, so the finder can receive positions.
        Host.locationServices(true);
    }

    /**
     * Only the camera flag varies between calls; compass and accelerometer are always present.
     */
    private void deviceFeatures(boolean camera) {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
    }

    /** Opens home, waits for its session and taps the SGL item (the first of the grid). */
    private HomeActivity tapSgl(HomeActivity home) {
        // With null, a fresh home is built; passing one in keeps its dialog state and its queue of
        // started intents for the next tap.
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
        GridView grid = home.findViewById(R.id.gridview);
        // Runs pending main-looper work before the click.
        Host.idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return home;
    }

    /** Opens the activity the given one started last, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the oldest unread started intent, so the class check fails if something else was
        // started first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int loadedWidth(final ImageView view) {
        // Advances the clock in 20 ms steps until a drawable is set, failing after 20 s. The
        // decoded width tells the 96 px thumbnail from the 480 px image.
        Host.runUntil(() -> view.getDrawable() != null);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void poiTappedInTheFinderShowsItsDetailAndImage() {
        deviceFeatures(true);
        HomeActivity home = tapSgl(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gameland_finder).performClick();
        GamelandsFinderActivity finder = next(home, GamelandsFinderActivity.class);
        // Set after the finder is up, one degree of latitude south of the point at the same
        // longitude. That is 111.19 km (see DistanceAlgorithmTest), shown rounded as "111.2 km".
        Host.fix(40.5, -76.75);
        // true means the view accepted and handled the URL.
        assertTrue(((ArchitectView) finder.findViewById(R.id.architect_view)).invokeUrl(POI));

        PoiDetailActivity poi = next(finder, PoiDetailActivity.class);
        assertEquals("State Game Lands 211", ((TextView) poi.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Dauphin County", ((TextView) poi.findViewById(R.id.text_description)).getText().toString());
        assertEquals("111.2 km", ((TextView) poi.findViewById(R.id.text_distance)).getText().toString());
        assertEquals(96, loadedWidth((ImageView) poi.findViewById(R.id.image_poi)));

        poi.findViewById(R.id.btn_view_image).performClick();
        PoiDetailImageActivity image = next(poi, PoiDetailImageActivity.class);
        assertEquals(480, loadedWidth((ImageView) image.findViewById(R.id.image_poi)));
    }

    @Test
    public void sglItemNeedsArHardwareAndShowsTheInfoOnlyOnce() {
        deviceFeatures(false);
        HomeActivity home = tapSgl(null);
        // Without a camera, only a message: no dialog, and the shown-once preference is not
        // written, so the next capable tap still gets the dialog.
        assertEquals(mApp.getString(R.string.msg_not_supported_device_for_ar_experience),
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PrefsUtils.contains("pref_are_info_dialog_shown"));

        deviceFeatures(true);
        tapSgl(home);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(PrefsUtils.contains("pref_are_info_dialog_shown"));
        // While the dialog shows, nothing has been started; its finder button closes it and then
        // starts the finder.
        assertNull(shadowOf(home).getNextStartedActivity());
        info.findViewById(R.id.btn_gameland_finder).performClick();
        assertFalse(info.isShowing());
        next(home, GamelandsFinderActivity.class);

        // Second time: straight to the finder, no dialog.
        ShadowDialog.reset();
        tapSgl(home);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(GamelandsFinderActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** On a device whose locale writes decimal commas, the route still has decimal points. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void poiBeforeAnyFixThenWebsiteAndRoute() {
        // Built directly and given no position, so the detail screen has no distance to show.
        GamelandsFinderActivity finder = Robolectric.buildActivity(GamelandsFinderActivity.class).setup().get();
        ((ArchitectView) finder.findViewById(R.id.architect_view)).invokeUrl(POI);
        PoiDetailActivity poi = next(finder, PoiDetailActivity.class);
        assertEquals("", ((TextView) poi.findViewById(R.id.text_distance)).getText().toString());

        poi.findViewById(R.id.btn_open_website).performClick();
        assertEquals(Uri.parse("http://www.gohuntpa.org"), shadowOf(poi).getNextStartedActivity().getData());

        // No app takes google.navigation: a message instead.
        shadowOf(mApp).checkActivities(true);
        poi.findViewById(R.id.btn_route).performClick();
        assertEquals(mApp.getString(R.string.msg_you_dont_have_navigation_application),
                ShadowToast.getTextOfLatestToast());

        // Under the de-DE locale the route still uses six decimals with points. Registering an
        // activity for exactly this intent makes the second tap start it.
        Intent route = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=41.500000,-76.750000"));
        ResolveInfo navigator = new ResolveInfo();
        navigator.activityInfo = new ActivityInfo();
        navigator.activityInfo.packageName = "com.example.navigator";
        navigator.activityInfo.name = "Navigator";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(route, navigator);
        poi.findViewById(R.id.btn_route).performClick();
        assertEquals(route.getData(), shadowOf(poi).getNextStartedActivity().getData());
    }
}
