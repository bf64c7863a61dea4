/*
 * Checks that each of the calendar screen's two buttons starts WebActivity with its own page
 * address in the "extra_url" extra. getNextStartedActivity hands out started intents oldest first
 * and drops each one it returns, so the second check sees only the import button's intent.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torralia.android.app.Host;
import com.torralia.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @Before
    public void setUp() {
        // Resets shared state and binds the request service before each test, as the other
        // activity tests here do.
        Host.prepare();
    }

    @Test
    public void openAndImportButtonsShowTheirPages() {
        // setup() takes the activity through create, start and resume, so the buttons exist and
        // have their click handlers when clicked.
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();

        calendar.findViewById(R.id.button_open).performClick();
        Intent open = shadowOf(calendar).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://www.portal.state.pa.us/portal/server.pt?open=514&objID=576240&mode=2",
                open.getStringExtra("extra_url"));

        calendar.findViewById(R.id.button_import).performClick();
        Intent imported = shadowOf(calendar).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), imported.getComponent().getClassName());
        assertEquals("http://www.portal.state.pa.us/portal/server.pt?open=514&objID=1550032&mode=2",
                imported.getStringExtra("extra_url"));
    }
}
