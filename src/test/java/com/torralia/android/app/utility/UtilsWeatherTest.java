/*
 * Checks that Utils maps a raw moon phase to one of eight named phases with matching icons, and a
 * weather icon name to its drawable. Each moon case runs the raw value through getMoonPhase before
 * getMoonPhaseText and getMoonPhaseIcon, so one expectation covers both the snapping and the
 * naming.
 */
package com.torralia.android.app.utility;

import static org.junit.Assert.assertEquals;

import com.torralia.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsWeatherTest {

    @Test
    public void moonPhaseSnapsToTextAndIcon() {
        // raw phase (0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter), text, icon
        Object[][] cases = {
                {-0.1, "New Moon", R.drawable.ic_moon_new_moon},
                {0.0, "New Moon", R.drawable.ic_moon_new_moon},
                {0.0625, "New Moon", R.drawable.ic_moon_new_moon},
                {0.0626, "Waxing Crescent", R.drawable.ic_moon_waxing_crescent},
                {0.25, "First Quarter", R.drawable.ic_moon_first_quarter},
                {0.4, "Waxing Gibbous", R.drawable.ic_moon_waxing_gibbous},
                {0.5, "Full Moon", R.drawable.ic_moon_full_moon},
                {0.5625, "Full Moon", R.drawable.ic_moon_full_moon},
                {0.6, "Waning Gibbous", R.drawable.ic_moon_waning_gibbous},
                {0.75, "Last Quarter", R.drawable.ic_moon_last_quarter},
                {0.9375, "Waning Crescent", R.drawable.ic_moon_waning_crescent},
                {0.97, "New Moon", R.drawable.ic_moon_new_moon},
        };
        // Boundaries traced: 0.0625 is still New Moon but 0.0626 is Waxing Crescent, 0.5625 is
        // still Full Moon, 0.97 wraps round to New Moon, and -0.1 also gives New Moon.
        for (Object[] c : cases) {
            double phase = Utils.getMoonPhase((Double) c[0]);
            assertEquals("text of " + c[0], c[1], Utils.getMoonPhaseText(phase));
            assertEquals("icon of " + c[0], c[2], Utils.getMoonPhaseIcon(phase));
        }
    }

    @Test
    public void weatherIconByName() {
        String[] names = {"clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog", "cloudy",
                "partly-cloudy-day", "partly-cloudy-night"};
        int[] icons = {R.drawable.ic_clear_day, R.drawable.ic_clear_night, R.drawable.ic_rain, R.drawable.ic_snow,
                R.drawable.ic_sleet, R.drawable.ic_wind, R.drawable.ic_fog, R.drawable.ic_cloudy,
                R.drawable.ic_partly_cloudy_day, R.drawable.ic_partly_cloudy_night};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], icons[i], Utils.getWeatherIcon(names[i]));
        }
        // Matching ignores case, so the capitalised name gives the same icon.
        assertEquals(R.drawable.ic_partly_cloudy_night, Utils.getWeatherIcon("Partly-Cloudy-Night"));
        // An unknown name such as "hail" gives -1.
        assertEquals(-1, Utils.getWeatherIcon("hail"));
    }
}
