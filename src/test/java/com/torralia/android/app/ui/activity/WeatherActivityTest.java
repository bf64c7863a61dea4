/*
 * Checks that a location fix on the weather screen fills in the place name, current temperature,
 * today's minimum and maximum and an eight-row forecast. setUp starts Host's servers before
 * preparing it, and the test waits with idleUntil until all three views have content. Expected
 * numbers are not written into the test: the summary shown on screen picks its row from the
 * weather.csv resource, and degrees turns that row's values into the text the screen should show.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.torralia.android.app.Host;
import com.torralia.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        Host.prepare();
    }

    @Test
    public void fixShowsWeatherPlaceAndForecast() throws Exception {
        Host.locationServices(true);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        Host.fix(40.27, -76.88);
        TextView place = activity.findViewById(R.id.text_location);
        TextView temperature = activity.findViewById(R.id.text_temperature);
        ListView forecast = activity.findViewById(R.id.list_forecast);
        Host.idleUntil(() -> place.length() > 0 && temperature.length() > 0 && forecast.getChildCount() > 0);

        assertEquals("Harrisburg, PA, USA", place.getText().toString());
        // the stand-in's row for today: icon,summary,temperature,apparentTemperature,temperatureMin,temperatureMax,...
        String summary = text(activity, R.id.text_weather_type);
        String[] row = weatherRow(summary);
        assertEquals(degrees(row[2]), temperature.getText().toString());
        assertEquals(degrees(row[4]), text(activity, R.id.text_min_temperature));
        assertEquals(degrees(row[5]), text(activity, R.id.text_max_temperature));
        // Eight forecast rows, and the first row's maximum equals today's, so the list begins with
        // today.
        assertEquals(8, forecast.getAdapter().getCount());
        assertEquals(degrees(row[5]),
                ((TextView) forecast.getChildAt(0).findViewById(R.id.text_max_temperature)).getText().toString());
    }

    private static String text(WeatherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Truncates toward zero instead of rounding: "45.9" gives "45°F" and "-3.7" gives "-3°F".
     */
    private static String degrees(String value) {
        return (int) Double.parseDouble(value) + "°F";
    }

    /**
     * Returns the first line of the weather.csv resource whose second comma-separated column
     * equals summary; if no line matches, it throws an AssertionError.
     */
    private static String[] weatherRow(String summary) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WeatherActivityTest.class.getResourceAsStream("/webstub/weather.csv"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] row = line.split(",");
                if (row.length > 1 && row[1].equals(summary)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no weather row " + summary);
    }
}
