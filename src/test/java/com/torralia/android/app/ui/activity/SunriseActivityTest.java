/*
 * Tests the sun and moon screen. With location on, a fix leads to sunrise and sunset times and
 * three days of moon phases with weekday labels, checked once the layout shows. With location off,
 * a dialog offers the location settings while the loading text stays. setUp starts Host's servers
 * and moves the JVM default time zone to GMT-05:00 so shown times and weekdays match what the test
 * formats; tearDown restores it.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralia.android.app.Host;
import com.torralia.android.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SunriseActivityTest {

    /**
     * The eight phase names a moon label may show; the test checks membership, not which phase.
     */
    private static final List<String> PHASES = Arrays.asList("New Moon", "Waxing Crescent", "First Quarter",
            "Waxing Gibbous", "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent");

    /**
     * Captured when the test instance is built, before setUp changes the default. Without the
     * restore in tearDown, later tests would run in GMT-05:00.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        Host.prepare();
        // Harrisburg's zone as the forecast stand-in reckons it (UTC offset from the longitude)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
    }

    @Test
    public void fixShowsSunTimesAndMoonPhases() {
        Host.locationServices(true);
        SunriseActivity activity = Robolectric.buildActivity(SunriseActivity.class).setup().get();
        // Read before the fix so yesterday and tomorrow are reckoned from the same moment the
        // screen uses.
        long now = System.currentTimeMillis();
        Host.fix(40.27, -76.88);
        TextView sunrise = activity.findViewById(R.id.text_sunrise);
        // Waits until the layout is visible and the sunrise text is non-empty, so the assertions
        // do not read a half-filled screen.
        Host.idleUntil(() -> activity.findViewById(R.id.layout_sunrise_sunset).getVisibility() == View.VISIBLE
                && sunrise.length() > 0);

        assertEquals(View.GONE, activity.findViewById(R.id.text_loading).getVisibility());
        // Accepts 4 to 7 o'clock with two-digit minutes; the first argument shows the actual text
        // when the match fails.
        assertTrue(sunrise.getText().toString(), sunrise.getText().toString().matches("[4-7]:\\d\\d am"));
        String sunset = ((TextView) activity.findViewById(R.id.text_sunset)).getText().toString();
        assertTrue(sunset, sunset.matches("[4-7]:\\d\\d pm"));
        SimpleDateFormat day = new SimpleDateFormat("EEE");
        // 86400000 ms is one day, so "EEE" gives the short weekday names either side of today in
        // the GMT-05:00 default zone.
        assertEquals(day.format(new Date(now - 86400000L)), text(activity, R.id.text_day_yesterday));
        assertEquals(day.format(new Date(now + 86400000L)), text(activity, R.id.text_day_tomorrow));
        int[][] moons = {{R.id.text_moon_phase_yesterday, R.id.image_moon_yesterday},
                {R.id.text_moon_phase_today, R.id.image_moon_today},
                {R.id.text_moon_phase_tomorrow, R.id.image_moon_tomorrow}};
        // Each pair is a phase label and its image, checked for yesterday, today and tomorrow.
        for (int[] moon : moons) {
            assertTrue(PHASES.contains(text(activity, moon[0])));
            assertNotNull(((ImageView) activity.findViewById(moon[1])).getBackground());
        }
    }

    @Test
    public void locationOffOffersSettings() {
        Host.locationServices(false);
        SunriseActivity activity = Robolectric.buildActivity(SunriseActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(!dialog.isShowing());
        // Without a location the loading text stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_loading).getVisibility());
    }

    private static String text(SunriseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
