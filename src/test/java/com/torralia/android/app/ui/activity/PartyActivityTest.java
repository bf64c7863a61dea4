/*
 * Tests that the party picker lists only Facebook friends who have a QuickBlox user. setUp opens a
 * QuickBlox session through Host before any user is added. The test checks that the chosen users'
 * QuickBlox ids are saved under pref_users_to_party when continuing to the tracker map. A later
 * visit restores those checks, and unchecking followed by a pause saves the change.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torralia.android.app.Host;
import com.torralia.android.app.R;
import com.torralia.android.app.utility.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PartyActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        Host.quickBloxSession();
    }

    /**
     * Idles after setup so the user lookup fills the adapter; populateItems then lays out the rows
     * so getChildAt can find them.
     */
    private static ListView openList(ActivityController<PartyActivity> controller) {
        controller.setup();
        Host.idle();
        ListView list = controller.get().findViewById(R.id.list);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Matches by the name text of laid-out rows only and fails the test when no row carries that
     * name.
     */
    private static CheckBox row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) {
                return list.getChildAt(i).findViewById(R.id.checkbox);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void pickPartyKeptAcrossVisits() {
        // The saved id is the QuickBlox user's id, not the Facebook id "20".
        String bob = String.valueOf(Host.quickBloxUser("20", "Bob").getId());
        Host.quickBloxUser("30", "Carl");
        // Friend 40 has no QuickBlox user.
        PrefsUtils.add("pref_fb_friends_ids", new HashSet<>(Arrays.asList("20", "30", "40")));

        ActivityController<PartyActivity> controller = Robolectric.buildActivity(PartyActivity.class);
        ListView list = openList(controller);
        // Friend 40 has no QuickBlox user, so only two rows appear.
        assertEquals(2, list.getAdapter().getCount());
        // Clicks the row that holds the checkbox, not the checkbox itself.
        shadowOf(list).performItemClick(list.indexOfChild((View) row(list, "Bob").getParent()));
        controller.get().findViewById(R.id.btn_continue_to_map).performClick();
        assertEquals(Collections.singleton(bob), PrefsUtils.getStringSet("pref_users_to_party"));
        assertEquals(TrackerMapActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());

        // A fresh controller stands for a second visit to the screen.
        controller = Robolectric.buildActivity(PartyActivity.class);
        list = openList(controller);
        assertTrue(row(list, "Bob").isChecked());
        assertFalse(row(list, "Carl").isChecked());
        row(list, "Bob").performClick();
        // Pausing alone saves the selection, so unchecking the only chosen user leaves an empty
        // set.
        controller.pause();
        assertTrue(PrefsUtils.getStringSet("pref_users_to_party").isEmpty());
    }
}
